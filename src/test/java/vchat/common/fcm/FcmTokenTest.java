/*
 * Logs a user in, creates the manifest's messaging service through Robolectric and hands it a new
 * token. It then polls the backend until that token is recorded under the user's id, because the
 * token reaches the server asynchronously and an immediate assertion would race it.
 */
package vchat.common.fcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.faceme.TestBackend;

/** FCM's token refresh as Android delivers it: the messaging service of the manifest gets the new token. */
@RunWith(RobolectricTestRunner.class)
public class FcmTokenTest {

    @Test
    public void aNewTokenIsRegisteredAtTheBackendForTheLoggedInUser() throws Exception {
        ImTestSupport.start();
        UserInfo user = ImTestSupport.login("fcm-new-token");
        UserManager.getInstance().setUserInfo(user);

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("fcm-token-2");

        BackendServer backend = TestBackend.server();
        ImTestSupport.waitFor(() -> "fcm-token-2".equals(backend.fcmToken(user.userId)));
    }
}
