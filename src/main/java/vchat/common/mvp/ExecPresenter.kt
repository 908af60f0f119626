/*
 * Runs background work for a presenter and hands results back on the Android main thread, using
 * either RxJava-driven Exec objects or coroutine blocks launched in the presenter's own scope.
 * Both paths add the running task to execs at start and remove it at end, calling onExecAdded and
 * onExecRemoved so subclasses can react. An Exec goes through start on the main thread, then
 * prepare and compute on a worker thread, then succeed or fail back on the main thread, each
 * ending in finish. Callers can pass a stack depth so that a second call from the same call site
 * is refused while the first is still running. detachView cancels pending work, and after that the
 * presenter refuses to take a view again.
 */
package vchat.common.mvp

import androidx.annotation.IntDef
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import com.brinotia.deercommon.basemvp.BasePresenter
import com.brinotia.deercommon.basemvp.IBaseView
import com.kevin.core.utils.LogUtil
import com.kevin.core.utils.ThreadChecker

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Collections

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import vchat.common.analytics.Analytics
import vchat.common.manager.UserManager
import vchat.common.provider.StorageProvider
import vchat.common.widget.CommonToast

open class ExecPresenter<V : IBaseView> : BasePresenter<V>(), CoroutineScope {
    /**
     * Set while an execWorkUntilEnd block runs, so overlapping calls are refused until it returns
     * or throws.
     */
    private var working = false

    companion object {
        private val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main
        private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

        fun getMainDispatcher(): MainCoroutineDispatcher {
            return mainDispatcher
        }

        fun getIoDispatcher(): CoroutineDispatcher {
            return ioDispatcher
        }

        /**
         * Logs every error and shows its message as a toast unless the exception marks itself
         * cancelled. The underlying cause goes to Analytics only for codes -2, -1 and -10, and
         * nothing is sent when the cause is null.
         */
        private fun reportError(error: LocaleException) {
            LogUtil.error("yaocheng",  "[catch${error.code}]", error)

            if (!error.isCancelled) {
                CommonToast.show(error.message)
            }

            if (error.code == -2 || error.code == -1 || error.code == -10) {
                val reportThrow: Throwable? = error.cause
                reportThrow?.let {
                    Analytics.instance.reportThrowable(it)
                }
            }
        }
    }

    /**
     * Called by an Exec on the main thread when it starts and when it ends; doExec and ExecProxy
     * install listeners that keep execs up to date.
     */
    interface ExecListener {
        fun onExecStart(exec: Exec<*>)

        fun onExecEnd(exec: Exec<*>)
    }

    fun interface CoroutineScopeExcetionListener {
        fun onException(source: java.lang.Exception, error: LocaleException)
    }

    open class DefaultCoroutineScopeExcetionListener : CoroutineScopeExcetionListener {
        override fun onException(source: Exception, error: LocaleException) {
            reportError(error)
        }
    }

    /**
     * Subclasses implement compute for the worker thread and onResult for the main thread. The
     * calls must come in the order start, execute, then succeed or fail, which is how doExec
     * drives them. A true isIo picks the RxJava io scheduler; false picks the computation
     * scheduler.
     */
    abstract class Exec<E> @JvmOverloads constructor(
            val progressType: Int = ProcessType.Show_Progress,
            val isIo: Boolean = true,
            private var listener: ExecListener? = null
    ) {
        /**
         * ui true maps to Show_Progress.
         */
        constructor(ui: Boolean, isIo: Boolean) : this(if(ui) ProcessType.Show_Progress else ProcessType.No_Progress, isIo, null) {}
        /**
         * Shortcut that always runs on the io scheduler.
         */
        constructor(ui: Boolean) : this(ui, true) {}

        /**
         * running guards finish, so onExecEnd fires at most once per start even if finish is
         * called again.
         */
        private var running = false
        private var finished = false

        fun setListener(listener: ExecListener?) {
            this.listener = listener
        }

        /**
         * Filled by prepare before compute runs, so compute and the later main-thread callbacks
         * can read it. Reading it before prepare has run throws, because the property is lateinit.
         */
        protected lateinit var storageContext:StorageContext

        /*ui*/
        @MainThread
        protected abstract fun onResult(result: E)

        /*ui*/
        @MainThread
        protected open fun onError(error: LocaleException) {
            reportError(error)
        }

        /*excutor*/
        @WorkerThread
        @Throws(java.lang.Exception::class)
        protected abstract fun compute(): E

        /**
         * Resolves the storage context from the current user's id. A subclass that overrides this
         * without calling super leaves storageContext unset.
         */
        @WorkerThread
        open fun prepare(){
            this.storageContext = StorageProvider.instance.contextFor(UserManager.getInstance().userInfo.userId)
        }

        /*ui*/
        fun start() {
            ThreadChecker.checkMainThread()

            running = true

            listener?.onExecStart(this)
        }

        @WorkerThread
        @Throws(java.lang.Exception::class)
        fun execute(): E {
            prepare()
            return compute()
        }

        /*ui*/
        fun fail(e: LocaleException) {
            // onError runs before finish, so the Exec is still counted in execs while the callback
            // runs.
            onError(e)

            finish()
        }

        /*ui*/
        fun succeed(result: E) {
            onResult(result)

            finish()
        }

        /*ui*/
        fun finish() {
            ThreadChecker.checkMainThread()

            if (running) {
                running = false

                listener?.onExecEnd(this)
            }

            if (!finished) {
                finished = true
            }
        }
    }

    /**
     * Exec whose compute does nothing. startExecJob uses it only to register a coroutine block in
     * execs, calling startProxy and completeProxy on the main thread around the block instead of
     * going through doExec.
     */
    @Deprecated("")
    protected inner class ExecProxy<E>(processType: Int) : Exec<E?>(processType, true, object : ExecListener {
        override fun onExecStart(exec: Exec<*>) {
            addExecInternal(exec)
        }

        override fun onExecEnd(exec: Exec<*>) {
            removeExecInternal(exec)
        }
    }) {
        /*ui*/
        override fun onResult(aVoid: E?) {}

        /*ui*/
        fun startProxy() {
            start()
        }

        /*ui*/
        fun completeProxy() {
            finish()
        }

        /*exec shold empty*/
        @Throws(java.lang.Exception::class)
        override fun compute(): E? {
            return null
        }
    }

    @IntDef(ProcessType.No_Progress,ProcessType.Show_Progress)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ProcessType{
        companion object{
            const val No_Progress = 0
            const val Show_Progress = 1
        }
    }

    /**
     * Blocks launched in this scope run on the Default dispatcher as children of job, so
     * cancelling job in detachView cancels them all. The name shows the concrete presenter class.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default +  job + CoroutineName(javaClass.simpleName)


    private fun removeExecInternal(exec: Exec<*>) {
        // The hook fires only when the exec was actually present, so a repeated end is not
        // reported twice.
        if (execs.remove(exec)) {
            onExecRemoved(exec)
        }
    }

    private fun addExecInternal(exec: Exec<*>) {
        execs.add(exec)

        onExecAdded(exec)
    }

    @Deprecated("这个东西用到的，回头找机会都删掉，不支持在容器外调用执行器，这不是个好写法,之前是没办法要做兼容,废弃之")
    fun <E> execNow(iExec: Exec<E>){
        exec(iExec)
    }

    /**
     * Returns false without running anything while an earlier call from the same call site is
     * still in progress. Depth 4 selects the frame of the stack trace that doExec hashes.
     */
    protected fun <E> execChecked(iExec: Exec<E>): Boolean {
        return doExec(iExec, 4)
    }

    /**
     * With stackIndex 0 there is no duplicate check. For a positive index, the hash of that stack
     * frame is kept in stackHashes until onExecEnd removes it; frames with the same class, method,
     * file and line hash equally.
     */
    private fun <E> doExec(IExec: Exec<E>, stackIndex: Int): Boolean {
        var mHash: Int? = null
        IExec.setListener(object : ExecListener {
            override fun onExecStart(exec: Exec<*>) {
                this@ExecPresenter.addExecInternal(exec)
            }

            override fun onExecEnd(exec: Exec<*>) {
                mHash?.let {
                    this@ExecPresenter.stackHashes.remove(it)
                }

                this@ExecPresenter.removeExecInternal(exec)
            }
        })

        if (stackIndex > 0) {
            val element = Thread.currentThread().stackTrace[stackIndex]
            val hash = element.hashCode()
            mHash = hash
            LogUtil.debug("yaocheng", element.toString() +  hash)
            if (stackHashes.contains(hash)) {
                return false
            }

            stackHashes.add(hash)
        }

        IExec.start()

        // compute runs on the subscribe thread, and any Throwable it raises is wrapped in a
        // LocaleException, so the cast in onError holds for errors from this source.
        Observable.create(object: ObservableOnSubscribe<Proxy<E>>{
            override fun subscribe(emitter: ObservableEmitter<Proxy<E>>) {
                try {
                    // Wrapping the result in Proxy lets compute return null, which RxJava 2 would
                    // reject as a bare item.
                    emitter.onNext(Proxy(IExec.execute()))
                } catch (e:Throwable){
                    emitter.onError(LocaleException(e))
                } finally {
                    emitter.onComplete()
                }
            }
        }).subscribeOn(if(IExec.isIo) Schedulers.io() else Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Proxy<E>> {

                    private var disposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        // Tracking the subscription lets detachView dispose it and stop delivery
                        // of the result to the main thread.
                        disposables.add(d)
                    }

                    override fun onNext(t: Proxy<E>) {
                        IExec.succeed(t.t)
                    }

                    override fun onError(e: Throwable) {
                        disposable?.let {
                            disposables.remove(it)
                        }
                        IExec.fail(e as LocaleException)
                    }

                    override fun onComplete() {
                        disposable?.let {
                            disposables.remove(it)
                        }
                    }

                })
        return true
    }

    private data class Proxy<T>(val t: T);
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * This set is read and written only on the main thread: in doExec, whose start() call just
     * after checks for it, and in onExecEnd, which also runs there.
     */
    private val stackHashes = HashSet<Int>()
    /**
     * Guards startExecJob the way stackHashes guards doExec. It is synchronized because
     * invokeOnCompletion can remove entries from a background thread.
     */
    private val activeHashes = Collections.synchronizedSet(HashSet<Int>())
    /**
     * Changed only through addExecInternal and removeExecInternal, which the listeners call from
     * the main-thread start and finish.
     */
    private val execs = ArrayList<Exec<*>>()



    private val job = Job()

    @MainThread
    protected open fun onExecAdded(exec: Exec<*>?) {}
    @MainThread
    protected open fun onExecRemoved(exec: Exec<*>?) {}

    protected fun <E> exec(iExec : Exec<E>) {
        // Depth 0, so repeated calls from one call site are never refused.
        doExec(iExec, 0)
    }

    protected fun execUntilEnd(
        showProgress: Boolean = true,
        listener: CoroutineScopeExcetionListener = DefaultCoroutineScopeExcetionListener(),
        block: suspend CoroutineScope.(StorageContext) -> Unit
    ): Job? {
        // Depth 5 enables the call-site check, so this returns null while the same call site's
        // earlier job is still active.
        return startExecJob(if (showProgress) ProcessType.Show_Progress else ProcessType.No_Progress, listener, 5, block)
    }

    protected fun execWorkUntilEnd(
        listener: CoroutineScopeExcetionListener = DefaultCoroutineScopeExcetionListener(),
        block: suspend CoroutineScope.(StorageContext) -> Unit
    ): Boolean {
        if (working) {
            return false
        }
        working = true
        // The wrapping listener clears working when an exception occurs; the block clears it after
        // a normal return. Either way, the next call can run.
        exec(false, object: CoroutineScopeExcetionListener {
            override fun onException(source: Exception, error: LocaleException) {
                working = false
                listener.onException(source, error)
            }
        }) {
            block(it)
            working = false
        }
        return true
    }

    /*excutor*/
    protected fun exec(
        showProgress: Boolean = true,
        listener: CoroutineScopeExcetionListener = DefaultCoroutineScopeExcetionListener(),
        block: suspend CoroutineScope.(StorageContext) -> Unit
    ): Job {
        // stackIndex 0 skips the duplicate check, so startExecJob always returns a job here and
        // the non-null assertion holds.
        return startExecJob(if (showProgress) ProcessType.Show_Progress else ProcessType.No_Progress, listener, 0, block)!!
    }


    private fun startExecJob(
        processType: Int,
        listener: CoroutineScopeExcetionListener,
        stackIndex: Int,
        block: suspend CoroutineScope.(StorageContext) -> Unit
    ): Job? {
        var mHash: Int? = null
        if (stackIndex > 0) {
            val element = Thread.currentThread().stackTrace[stackIndex]
            val hash = element.hashCode()
            mHash = hash

            LogUtil.debug("yaocheng", element.toString() +  hash)

            if (activeHashes.contains(hash)) {
                return null
            }

            activeHashes.add(hash)
        }

        // Inside the coroutine, the proxy is first registered on the main thread. block then runs
        // on Default with the current user's storage context, and any exception goes to listener
        // on the main thread. The finally step always unregisters the proxy.
        val startExec = launch {
            /*ui*/
            val exec = ExecProxy<Any?>(processType)
            withContext(mainDispatcher) { exec.startProxy() }

            try {
                try {
                    val storageContext = StorageProvider.instance.contextFor(UserManager.getInstance().userInfo.userId)

                    block(storageContext)
                } catch (e: java.lang.Exception) {
                    val error = LocaleException(e)
                    LogUtil.error("yaocheng", "catch${error.code}", e)

                    withContext(mainDispatcher) { listener.onException(e, error) }
                }
            } finally {
                withContext(mainDispatcher) { exec.completeProxy() }
            }
        }
        // Runs when the job completes or is cancelled, freeing the call-site hash so the same site
        // can start again.
        startExec.invokeOnCompletion { throwable ->
            mHash?.let {
                activeHashes.remove(it)
                LogUtil.debug("yaocheng", it.toString())
            }

            if (throwable != null) {
                LogUtil.error("yaocheng", "异常关闭", throwable)
            }
        }
        return startExec
    }

    override fun detachView() {
        super.detachView()

        // Disposing here also marks the presenter as used up, which setView checks before allowing
        // a new view.
        disposables.dispose()
        job.cancel()

    }

    override fun setView(view: V?) {
        super.setView(view)
        // super.setView has already stored the view when this throws for a detached presenter.
        if (disposables.isDisposed) {
            throw RuntimeException("这玩意儿不支持复用，不能用在AdapterView ItemView上")
        }
    }
}
