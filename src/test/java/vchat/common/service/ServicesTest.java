/*
 * Starts the app's services the way Android does and checks their effects. PlayerService should be
 * playing the push sound right after creation and have stopped itself once the main looper has
 * advanced half a second. UserInfoInitService should replace the stored user's profile with the
 * backend's copy while keeping its token.
 */
package vchat.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.kevin.core.http.net.RestClient;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import vchat.common.R;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;

/** The app's own services, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void theSoundServicePlaysThePushSoundAndStopsItselfHalfASecondLater() throws Exception {
        Application app = ImTestSupport.start();
        Uri push = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.push);
        // Registers the push sound with the media player shadow as 800 ms long with no preparation
        // delay; without it the shadow cannot prepare this URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, push), new ShadowMediaPlayer.MediaInfo(800, 0));

        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class).create();
        // Read right after onCreate, with no start command sent.
        MediaPlayer player = controller.get().mediaPlayer;
        assertTrue(player.isPlaying());

        // The 500 ms advanced is shorter than the 800 ms sound, so the stop seen here comes before
        // playback would end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(PlayerService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void theProfileServiceRefreshesTheStoredUserFromTheBackend() throws Exception {
        ImTestSupport.start();
        UserInfo user = ImTestSupport.login("fb-refresh");
        UserManager.getInstance().setUserInfo(user);
        // The rename happens only at the backend, so the stored user keeps the old nickname until
        // the service fetches it.
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("nickname", "Renamed").buildSync(Object.class).execute());

        Robolectric.buildService(UserInfoInitService.class).create().startCommand(0, 1);

        ImTestSupport.waitFor(() -> "Renamed".equals(UserManager.getInstance().getUserInfo().nickname));
        // The refresh must keep the logged-in token.
        assertEquals(user.token, UserManager.getInstance().getUserInfo().token);
    }
}
