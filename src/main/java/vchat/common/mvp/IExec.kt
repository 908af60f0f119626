/*
 * Task contract: execute runs off the main thread, then onSuccess or onError runs on it.
 */
package vchat.common.mvp

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

interface IExec<E> {

    @WorkerThread
    @Throws(Exception::class)
    fun execute(): E

    @MainThread
    fun onSuccess(value: E)

    @MainThread
    fun onError(exception: LocaleException)
}
