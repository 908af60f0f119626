/*
 * Immutable load state that pairs a phase flag with a status of NONE, LOADING or ERROR. isInit is
 * true for the first load and false for later pages. The private constructor limits instances to
 * the six companion constants, one for each combination.
 */
package vchat.common.page

import androidx.annotation.IntDef
import vchat.common.mvp.LocaleException

class LoadMoreStatus private constructor(val isInit: Boolean, @param:Status val status: Int, throwable: LocaleException?) {

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(NONE, LOADING, ERROR)
    annotation class Status

    override fun toString(): String {
        // This delegates to Any, so it prints the class name and hash rather than the fields.
        return super.toString()
    }

    companion object {
        const val NONE = 0
        const val LOADING = 1
        const val ERROR = 2

        val INIT_NONE = LoadMoreStatus(true, NONE, null)
        val INIT_LOADING = LoadMoreStatus(true, LOADING, null)
        val INIT_ERROR = LoadMoreStatus(true, ERROR, null)
        val PAGING_NONE = LoadMoreStatus(false, NONE, null)
        val PAGING_LOADING = LoadMoreStatus(false, LOADING, null)
        val PAGING_ERROR = LoadMoreStatus(false, ERROR, null)
    }


}
