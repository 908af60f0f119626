/*
 * Base presenter for paged loading. The data source built by PresenterDataSourceFactory forwards
 * its loadInitial and loadRange calls to these methods.
 */
package vchat.common.page

import androidx.paging.PositionalDataSource
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

/** 分页加载的Presenter基类 */
abstract class AbsPagePresenter<T : Any, V : ForegroundView> : ForegroundPresenter<V>() {


    companion object {
        /**
         * A pool of five threads, one instance shared by all subclasses.
         */
        val EXECUTOR: Executor = Executors.newFixedThreadPool(5)
    }

    @Suppress("UNUSED_PARAMETER")
    internal fun loadInitial(params: PositionalDataSource.LoadInitialParams, callback: PositionalDataSource.LoadInitialCallback<T>) {
        throw NullPointerException()
    }

    @Suppress("UNUSED_PARAMETER")
    internal fun loadRange(params: PositionalDataSource.LoadRangeParams, callback: PositionalDataSource.LoadRangeCallback<T>) {
        throw NullPointerException()
    }
}
