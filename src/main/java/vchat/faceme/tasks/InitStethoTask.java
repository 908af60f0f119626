package vchat.faceme.tasks;

import com.facebook.stetho.Stetho;

import vchat.common.lanunchstarter.Task;

/**
 * Stetho: the app's databases, preferences and views can be inspected from a desktop browser.
 */
public class InitStethoTask extends Task {

    @Override
    public void run() {
        Stetho.initializeWithDefaults(mContext);
    }
}
