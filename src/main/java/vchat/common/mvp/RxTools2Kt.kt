/*
 * Runs IExec tasks on a background scheduler and delivers the result or a LocaleException on the
 * main thread. subscribe gives all tasks of one ISingleTask class a shared single-thread
 * scheduler, or the common single scheduler when no class is given, so those tasks run one after
 * another. subscribeIo uses the io pool instead. Each subscription's Disposable stays in a
 * file-wide CompositeDisposable until it terminates.
 */
@file:JvmName("RxTools2Kt")

package vchat.common.mvp

import com.kevin.core.utils.LogUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.schedulers.RxThreadFactory
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

private val disposables = CompositeDisposable()

/** key为ISingleTask的实现类的[Class.getCanonicalName] */
private val schedulers = ConcurrentHashMap<String, Scheduler>()

private fun obtainScheduler(key: String?): Scheduler {
    LogUtil.d("jdoe", key ?: "")
    return when {
        key == null -> Schedulers.single()
        // This is a cached hit; on a miss the synchronized creator checks again, so two racing
        // threads get the same scheduler.
        schedulers[key] != null -> schedulers[key]
        else -> createSingleScheduler(key)
    }!!
}

@JvmOverloads
fun <E, C> subscribe(iExec: IExec<E>, target: Class<C>? = null) where C : ISingleTask {
    val scheduler = obtainScheduler(target?.canonicalName)
    runOn(iExec, scheduler)
}

fun <E> subscribeIo(iExec: IExec<E>) {
    val scheduler = Schedulers.io()
    runOn(iExec, scheduler)
}

@Synchronized private fun createSingleScheduler(key: String): Scheduler {
    if (schedulers[key] != null) return schedulers[key]!!

    // The key becomes the thread name prefix, so each task class gets its own named thread.
    return RxJavaPlugins.createSingleScheduler(RxThreadFactory(key, Thread.NORM_PRIORITY, true))
            .also {
                schedulers[key] = it
            }
}

private fun <E> runOn(exec: IExec<E>, looper: Scheduler) {
    Observable
            .create(ObservableOnSubscribe<Proxy<E>> {
                try {
                    // Wrapping in Proxy lets a null result through, since RxJava 2 rejects null
                    // onNext values.
                    it.onNext(Proxy(exec.execute()))
                } catch (t: Throwable) {
                    LogUtil.e("jdoe", "[catch]", t)
                    it.onError(LocaleException(t))
                } finally {
                    // After onError the emitter is already disposed, so this onComplete has no
                    // effect on that path.
                    it.onComplete()
                }
            })
            .subscribeOn(looper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Proxy<E>> {
                private var disposable: Disposable? = null

                override fun onSubscribe(disposable: Disposable) {
                    this.disposable = disposable
                    // It is removed again on error or completion, so the composite holds only
                    // running tasks.
                    disposables.add(disposable)
                }

                override fun onNext(proxy: Proxy<E>) {
                    exec.onSuccess(proxy.t)
                }

                override fun onError(e: Throwable) {
                    disposable?.let {
                        disposables.remove(it)
                    }
                    exec.onError(e as LocaleException)
                }

                override fun onComplete() {
                    disposable?.let {
                        disposables.remove(it)
                    }
                }
            })
}
