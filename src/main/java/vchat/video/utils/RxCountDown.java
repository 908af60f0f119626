package vchat.video.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A countdown on the main thread: countdown(3) gives 3, 2, 1, 0, one a second, then completes.
 */
public final class RxCountDown {

    private RxCountDown() {
    }

    public static Observable<Integer> countdown(final int time) {
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(time + 1)
                .map(elapsed -> time - elapsed.intValue())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
