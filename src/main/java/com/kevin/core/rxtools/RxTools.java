/*
 * Runs a callback's doInBackground work on a worker thread and hands the result to onResult on the
 * Android main thread, using RxJava 1 observables seeded with a single item. The work can run on
 * the shared single-thread pool, RxJava's computation scheduler, or a size-keyed pool from
 * RxThreadPoolSchedulers. The error callback is wired only when the task also implements
 * IRxNewThreadWithError. It also builds repeating interval and countdown timers whose ticks reach
 * the main thread, returning the Subscriber so the caller can unsubscribe to stop them.
 */
package com.kevin.core.rxtools;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Deprecated
public class RxTools {

    /**
     * Every call shares one single-thread executor, so tasks run one at a time in submission
     * order. The param given to doInBackground is the seed item from Observable.just, not caller
     * data.
     */
    public static <V> void executeInBackground(final IRxNewThread<V> rxAsyncTask) {
        if (rxAsyncTask instanceof IRxNewThreadWithError) {
            final IRxNewThreadWithError<V> rxAsyncTaskWithError = (IRxNewThreadWithError<V>) rxAsyncTask;
            // observeOn sits after map, so doInBackground runs on the pool thread while onResult
            // and handleError both run on the main thread.
            Observable.just("")
                    .subscribeOn(Schedulers.from(RxThreadPoolSchedulers.getInstance().getSingleThreadExecutor()))
                    .map(new Func1<String, V>() {
                        @Override
                        public V call(String s) {
                            return rxAsyncTaskWithError.doInBackground(s);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<V>() {
                           @Override
                           public void call(V data) {
                               rxAsyncTaskWithError.onResult(data);
                           }
                       },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    rxAsyncTaskWithError.handleError(throwable);
                                }
                            });
        } else {
            // This branch subscribes with only a result callback, so plain IRxNewThread tasks have
            // no handleError path.
            Observable.just("")
                    .subscribeOn(Schedulers.from(RxThreadPoolSchedulers.getInstance().getSingleThreadExecutor()))
                    .map(new Func1<Object, V>() {
                        @Override
                        public V call(Object param) {
                            return rxAsyncTask.doInBackground(param);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<V>() {
                        @Override
                        public void call(V data) {
                            rxAsyncTask.onResult(data);
                        }
                    });
        }
    }

    /**
     * Same flow as executeInBackground but on Schedulers.computation(), which is sized by CPU
     * count, so tasks may run in parallel. The raw types here leave the result type unchecked at
     * compile time.
     */
    public static void executeOnComputation(final IRxNewThread rxAsyncTask) {
        if (rxAsyncTask instanceof IRxNewThreadWithError) {
            final IRxNewThreadWithError rxAsyncTaskWithError = (IRxNewThreadWithError) rxAsyncTask;
            Observable.just("")
                    .subscribeOn(Schedulers.computation())
                    .map(new Func1<Object, Object>() {
                        @Override
                        public Object call(Object param) {
                            return rxAsyncTaskWithError.doInBackground(param);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                           @Override
                           public void call(Object data) {
                               rxAsyncTaskWithError.onResult(data);
                           }
                       },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    rxAsyncTaskWithError.handleError(throwable);
                                }
                            });
        } else {
            Observable.just("")
                    .subscribeOn(Schedulers.computation())
                    .map(new Func1<Object, Object>() {
                        @Override
                        public Object call(Object param) {
                            return rxAsyncTask.doInBackground(param);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object data) {
                            rxAsyncTask.onResult(data);
                        }
                    });
        }
    }

    public static <V> void executeOnPool(final IRxNewThread<V> rxAsyncTask, int poolSize) {
        // The pool is fetched before subscribing, and every call with the same poolSize shares one
        // executor. For example, with poolSize 3 a fourth concurrent task waits in the queue until
        // a thread frees up.
        final  ThreadPoolExecutor executor = RxThreadPoolSchedulers.getInstance().obtainExecutor(poolSize);
        if (rxAsyncTask instanceof IRxNewThreadWithError) {
            final IRxNewThreadWithError<V> rxAsyncTaskWithError = (IRxNewThreadWithError<V>) rxAsyncTask;
            Observable.just("")
                    .subscribeOn(Schedulers.from(executor))
                    .map(new Func1<String, V>() {
                        @Override
                        public V call(String s) {
                            return rxAsyncTaskWithError.doInBackground(s);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<V>() {
                           @Override
                           public void call(V data) {
                               rxAsyncTaskWithError.onResult(data);
                           }
                       },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    rxAsyncTaskWithError.handleError(throwable);
                                }
                            });
        } else {
            Observable.just("")
                    .subscribeOn(Schedulers.from(executor))
                    .map(new Func1<String, V>() {
                        @Override
                        public V call(String s) {
                            return rxAsyncTask.doInBackground(s);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<V>() {
                        @Override
                        public void call(V data) {
                            rxAsyncTask.onResult(data);
                        }
                    });
        }

    }

    /**
     * Takes defaultPoolSize at call time, so all default-pool tasks share one pool of that size.
     */
    public static void executeOnDefaultPool(IRxNewThread rxAsyncTask) {
        executeOnPool(rxAsyncTask, RxThreadPoolSchedulers.defaultPoolSize);
    }

    /**
     * Later execute calls build new pools on demand; shutdown lets work already queued on the old
     * executors finish.
     */
    public static void shutdownSchedulers() {
        RxThreadPoolSchedulers.getInstance().shutdownAll();
    }

    /**
     * The first tick comes after seconds and then every seconds with no end, so the caller must
     * unsubscribe the returned Subscriber to stop it. Tick values are ignored.
     */
    public static Subscriber startInterval(int seconds, final IRxInterval rxInterval) {
        Subscriber subscriber = new Subscriber<Long>() {

            @Override
            public void onCompleted() {
                if (rxInterval != null) rxInterval.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                if (rxInterval != null) rxInterval.onError();
            }

            @Override
            public void onNext(Long tick) {
                if (rxInterval != null) rxInterval.onTick();
            }
        };

        // With no subscribeOn, interval runs on RxJava's computation scheduler, and observeOn
        // moves each callback to the main thread.
        Observable
                .interval(seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

        return subscriber;
    }

    /**
     * Counts down from count to 0 one second apart. It calls onStart at subscription, onTick with
     * the seconds left and onComplete after the zero tick; unsubscribing the returned Subscriber
     * cancels it.
     */
    public static Subscriber countDown(final int count, final IRxCountDown rxCountDown) {
        Subscriber subscriber = new Subscriber<Long>() {

            @Override
            public void onCompleted() {
                if (rxCountDown != null) rxCountDown.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                if (rxCountDown != null) rxCountDown.onError();
            }

            @Override
            public void onNext(Long remaining) {
                if (rxCountDown != null) rxCountDown.onTick(remaining.intValue());
            }
        };

        // interval(0, 1) emits 0, 1, 2, ... starting at once, and take(count + 1) keeps enough
        // items to reach zero. For count 3 it takes 0..3, the map turns them into 3, 2, 1, 0 over
        // about three seconds, and then it completes.
        Observable.interval(0L, 1L,
                TimeUnit.SECONDS)
                .take(count + 1)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long increaseTime) {
                        return count - increaseTime;
                    }
                })
                .doOnSubscribe(new Action0() {
                    // doOnSubscribe is upstream of observeOn, so onStart runs on the thread that
                    // calls countDown, before the first tick.
                    @Override
                    public void call() {
                        if (rxCountDown != null) rxCountDown.onStart();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

        return subscriber;
    }




    /**
     * doInBackground runs on a worker thread and its return value is passed to onResult on the
     * main thread.
     */
    @Deprecated
    public interface IRxNewThread<T> {
        T doInBackground(Object param);

        void onResult(T result);

    }

    /**
     * Implementing this subtype makes the execute methods register handleError, which receives a
     * throwable from doInBackground on the main thread.
     */
    public interface IRxNewThreadWithError<T> extends  IRxNewThread<T> {

        void handleError(Throwable throwable);

    }

    /**
     * Callbacks for startInterval, all delivered on the main thread.
     */
    public interface IRxInterval {

        void onTick();

        void onComplete();

        void onError();

    }

    /**
     * Callbacks for countDown; onTick receives the seconds left, ending at 0.
     */
    public interface IRxCountDown {

        void onStart();

        void onTick(int seconds);

        void onComplete();

        void onError();

    }
}
