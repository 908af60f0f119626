package vchat.faceme.tasks;

import java.util.Arrays;
import java.util.List;

import vchat.common.fcm.FcmManager;
import vchat.common.lanunchstarter.Task;

/**
 * Push: FcmManager fetches the FCM token when it is created, uploads it for a logged-in user and
 * subscribes to the app's topic.
 */
public class FcmManagerTask extends Task {

    @Override
    public List<Class<? extends Task>> dependsOn() {
        return Arrays.asList(MmkvTask.class, RestClientTask.class);
    }

    @Override
    public void run() {
        FcmManager.getInstance();
    }
}
