/*
 * Paging data source factory whose created PageSource forwards every loadInitial and loadRange
 * call to the presenter set on it.
 */
package vchat.common.page

import androidx.paging.DataSource
import androidx.paging.PositionalDataSource

internal class PresenterDataSourceFactory<T : Any> : DataSource.Factory<Int, T>() {
    /**
     * Must be assigned before the first load call, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: AbsPagePresenter<T, *>

    override fun create(): DataSource<Int, T> {
        return object : PageSource<T>() {
            override fun loadInitial(params: PositionalDataSource.LoadInitialParams, callback: PositionalDataSource.LoadInitialCallback<T>) {
                this@PresenterDataSourceFactory.presenter.loadInitial(params, callback)
            }

            override fun loadRange(params: PositionalDataSource.LoadRangeParams, callback: PositionalDataSource.LoadRangeCallback<T>) {
                this@PresenterDataSourceFactory.presenter.loadRange(params, callback)
            }
        }
    }
}
