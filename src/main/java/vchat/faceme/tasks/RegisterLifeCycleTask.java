/*
 * Registers one activity lifecycle callback for the whole application, whose only work is page
 * tracking: a resume calls Analytics.trackPageShow and the matching pause calls trackPageHide. The
 * other five callbacks are left empty.
 */
package vchat.faceme.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import vchat.common.analytics.Analytics;
import vchat.common.lanunchstarter.Task;

/**
 * Automatic page tracking: every activity is reported as shown when it resumes and as left when
 * it pauses (activities whose IPage says ignoreAuto are skipped by Analytics).
 */
public class RegisterLifeCycleTask extends Task {

    @Override
    public boolean runOnMainThread() {
        return true;
    }

    @Override
    public void run() {
        ((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Android pauses the resumed activity before the next one resumes, so show and
                // hide calls alternate, for example A shown, A hidden, B shown.
                Analytics.getInstance().trackPageShow(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Analytics.getInstance().trackPageHide(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
