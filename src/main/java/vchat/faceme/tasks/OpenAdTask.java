package vchat.faceme.tasks;

import vchat.common.ad.openad.OpenAdManager;
import vchat.common.lanunchstarter.Task;

/**
 * Loads an app-open ad in the background, for the splash of the next start.
 */
public class OpenAdTask extends Task {

    @Override
    public void run() {
        OpenAdManager.getInstance().fetchAd(mContext);
    }
}
