/*
 * Process-wide singleton that records when it was first created. Through IRestProxy.isRunning, it
 * reports whether the launch window is still open, meaning less than four seconds have passed and
 * markFinished has not been called. REST errors passed to it are ignored.
 */
package vchat.faceme.application;

import com.kevin.core.IRestProxy;
import com.kevin.core.http.net.exception.RestException;

import javax.annotation.Nonnull;

public class LaunchTimeKeeper implements IRestProxy {
    private static LaunchTimeKeeper instance = null;
    private volatile long launchTime;
    private volatile boolean finished;

    private LaunchTimeKeeper() {
        this.launchTime = System.currentTimeMillis();
        this.finished = false;
    }

    /**
     * Double-checked lazy creation, so the recorded launch time is the moment of the first
     * getInstance call, not class loading.
     */
    public static LaunchTimeKeeper getInstance() {
        if (instance == null) {
            synchronized (LaunchTimeKeeper.class) {
                if (instance == null) {
                    instance = new LaunchTimeKeeper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onRestError(@Nonnull RestException e) {

    }

    // True within the first four seconds after launch, unless marked finished.
    @Override
    public boolean isRunning() {
        // The finished flag wins over the clock. Otherwise, a 3999 ms gap gives true and 4000 ms
        // gives false, and Math.abs also keeps a clock moved backwards within the window.
        if (this.finished) {
            return false;
        } else return Math.abs(System.currentTimeMillis() - this.launchTime) < 4000;
    }

    public void markFinished() {
        this.finished = true;
    }

    public long getLaunchTime() {
        return this.launchTime;
    }
}
