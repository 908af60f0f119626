package vchat.faceme.tasks;

import android.os.StrictMode;

import vchat.common.lanunchstarter.Task;

/**
 * An empty VM policy, so handing file:// Uris to other apps (camera, gallery, installer) is not
 * stopped by the default policy.
 */
public class VmPolicyTask extends Task {

    @Override
    public void run() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }
}
