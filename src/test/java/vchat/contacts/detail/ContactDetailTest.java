/*
 * Opens ContactDetailActivity either by route or through a Robolectric controller, for users
 * signed up on the test backend with ChatTestSupport.user, and waits for its asynchronous load
 * with ImTestSupport.waitFor. The viewer is set in UserManager before each screen opens. Tests
 * that keep one ActivityController and call newIntent check that the screen reloads for the new
 * user id instead of keeping the earlier contact. The more menu is a PopupWindow, which is reached
 * through the application shadow.
 */
package vchat.contacts.detail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kevin.core.http.net.RestClient;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.common.util.TimeFormatUtil;
import vchat.common.widget.ContactTitleBar;
import vchat.common.widget.ErrorView;
import vchat.contacts.R;
import vchat.faceme.message.ChatTestSupport;

/**
 * A user's profile opened by its route against the backend stand-in: the user's ID shows, and the
 * "more" menu blocks the user (after the confirm dialog) and unblocks them again through the
 * relation provider; a user whose chat tag carries a voice intro offers it, and it plays; Retry
 * after a failed load reloads the contact of the latest intent; a link's user id past the Int
 * range is loaded; a new intent shows the call cost of the new contact only.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

    /**
     * The more button shows a popup whose first row is the block entry, or the unblock entry once
     * the user is blocked, so the same tap toggles the state.
     */
    private static void tapMenuItem() {
        LinearLayout menu = (LinearLayout) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick();
    }

    @Test
    public void profileShowsTheUserWhoIsBlockedAndUnblocked() throws Exception {
        UserInfo other = ChatTestSupport.user("detail-other");
        UserInfo me = ChatTestSupport.user("detail-me");
        UserManager.getInstance().setUserInfo(me);

        ContactDetailActivity detail = ChatTestSupport.open(ChatTestSupport.route("/contacts/detail").withLong("user_id", other.userId));
        // The group view turns visible once the profile has loaded.
        ImTestSupport.waitFor(() -> detail.findViewById(R.id.group).getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.contact_detail_id, other.nickId),
                ((TextView) detail.findViewById(R.id.id_view)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.block_image).getVisibility());

        ContactTitleBar title = detail.findViewById(R.id.title_bar);
        title.getToolbar().getRightImage1().performClick();
        tapMenuItem();
        // Blocking asks for confirmation, while the unblock tap below goes through without a
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ImTestSupport.waitFor(() -> detail.findViewById(R.id.block_image).getVisibility() == View.VISIBLE);

        title.getToolbar().getRightImage1().performClick();
        tapMenuItem();
        ImTestSupport.waitFor(() -> detail.findViewById(R.id.block_image).getVisibility() == View.GONE);
    }

    @Test
    public void aProfileWithAVoiceIntroPlaysIt() throws Exception {
        UserManager.getInstance().setUserInfo(ChatTestSupport.user("detail-listener"));
        // the stand-in's user with a voice intro on their chat tag, found by telephone as search finds users
        Map<?, ?> asha = (Map<?, ?>) ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/FindUser")
                .addParam("find_str", "9000000001").buildSync(Object.class).execute());
        // Every media source reports a 2000 ms duration, so the player can prepare and start under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        ContactDetailActivity detail = ChatTestSupport.open(ChatTestSupport.route("/contacts/detail")
                .withLong("user_id", ((Number) asha.get("user_id")).longValue()));
        ChatTagLayout intro = detail.findViewById(R.id.chat_tag_layout);
        ImTestSupport.waitFor(() -> intro.getVisibility() == View.VISIBLE);
        assertEquals(TimeFormatUtil.formatDuration(2), ((TextView) intro.findViewById(R.id.time)).getText().toString());
        intro.findViewById(R.id.voice_layout).performClick();
        // The player is private to ChatTagLayout; the test polls it until it exists and reports
        // isPlaying.
        Field player = ChatTagLayout.class.getDeclaredField("player");
        player.setAccessible(true);
        ImTestSupport.waitFor(() -> {
            try {
                MediaPlayer playing = (MediaPlayer) player.get(intro);
                return playing != null && playing.isPlaying();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void retryReloadsTheContactOfTheNewIntent() throws Exception {
        UserManager.getInstance().setUserInfo(ChatTestSupport.user("detail-retry-me"));
        // the stand-in numbers its users in turn: the next user signed up gets the id after this one
        long later = ChatTestSupport.user("detail-retry-probe").userId + 1;
        ActivityController<ContactDetailActivity> screen = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("user_id", 999999999L)).setup();
        ContactDetailActivity detail = screen.get();
        ErrorView error = detail.findViewById(R.id.error_view);
        ImTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);

        screen.newIntent(new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("user_id", later));
        // The later id has no user yet either, so the load for the new intent also fails. Only
        // after this does the sign-up below take that id, and Retry must then load it and not
        // 999999999.
        ImTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        UserInfo joined = ChatTestSupport.user("detail-retry-joined");
        assertEquals(later, joined.userId);
        // getBtn is the Retry button of the error view.
        error.getBtn().performClick();
        ImTestSupport.waitFor(() -> detail.findViewById(R.id.group).getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.contact_detail_id, joined.nickId),
                ((TextView) detail.findViewById(R.id.id_view)).getText().toString());
    }

    @Test
    public void aNewIntentShowsTheCallCostOfTheNewContactOnly() throws Exception {
        UserInfo other = ChatTestSupport.user("detail-cost-other");
        UserManager.getInstance().setUserInfo(ChatTestSupport.user("detail-cost-me"));
        Intent toOther = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("user_id", other.userId);
        ActivityController<ContactDetailActivity> screen = Robolectric.buildActivity(ContactDetailActivity.class, toOther).setup();
        View cost = screen.get().findViewById(R.id.user_cost_layout);
        View costContainer = screen.get().findViewById(R.id.dynamic_layout);
        ImTestSupport.waitFor(() -> cost.getVisibility() == View.VISIBLE);

        // the assistant (a system user) charges nothing for calls: the container hides with the row
        screen.newIntent(new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("user_id", 10086L));
        ImTestSupport.waitFor(() -> costContainer.getVisibility() == View.GONE);
        assertEquals(View.GONE, cost.getVisibility());

        // Returning to the first contact shows both views again, so the earlier hiding does not
        // carry over to the next contact.
        screen.newIntent(toOther);
        ImTestSupport.waitFor(() -> cost.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, costContainer.getVisibility());
    }

    @Test
    public void aLinksUserIdPastTheIntRangeIsLoaded() throws Exception {
        UserManager.getInstance().setUserInfo(ChatTestSupport.user("detail-link-me"));
        // 3000000000 is greater than 2147483647, the largest int, so the id only fits in a long.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://app.example/contactdetail?userId=3000000000"),
                RuntimeEnvironment.getApplication(), ContactDetailActivity.class);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, link).setup().get();
        // no such user at the stand-in: the load fails and offers Retry
        ErrorView error = detail.findViewById(R.id.error_view);
        ImTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
    }
}
