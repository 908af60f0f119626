package vchat.common.page

import androidx.paging.PositionalDataSource

/** The paged data source that PresenterDataSourceFactory builds: loads by position. */
internal abstract class PageSource<T : Any> : PositionalDataSource<T>()
