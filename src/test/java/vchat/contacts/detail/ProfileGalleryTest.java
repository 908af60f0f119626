/*
 * Each test signs up an "other" user, makes that user current just long enough to send one profile
 * field through UpdateUserInfo, then switches to a fresh viewer and opens the other user's profile
 * by route. ChatTestSupport.served gives the address of a file the test server serves, and
 * ChatTestSupport.started returns the screen most recently started from the profile.
 */
package vchat.contacts.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.kevin.core.http.net.RestClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.user.UserBg;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.common.widget.mediagallery.MediaGalleryActivity;
import vchat.contacts.R;
import vchat.faceme.message.ChatTestSupport;

/**
 * A profile opened by its route against the backend stand-in shows the user's photo and video
 * backgrounds; a tapped one opens the full gallery at it, and the avatar opens full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileGalleryTest {

    /**
     * Order matters: the update is sent while the other user is current, and the viewer is set
     * only afterwards, so the profile is opened as another user's. The method waits until the
     * group view shows that the load is done.
     */
    private static ContactDetailActivity profileWith(String name, String field, Object value) throws Exception {
        UserInfo other = ChatTestSupport.user(name + "-other");
        UserManager.getInstance().setUserInfo(other);
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam(field, value).buildSync(Object.class).execute());
        UserManager.getInstance().setUserInfo(ChatTestSupport.user(name + "-me"));
        ContactDetailActivity detail = ChatTestSupport.open(ChatTestSupport.route("/contacts/detail").withLong("user_id", other.userId));
        ImTestSupport.waitFor(() -> detail.findViewById(R.id.group).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void aTappedBackgroundOpensTheGalleryAtIt() throws Exception {
        String photo = ChatTestSupport.served("static/bg_photo.png");
        String video = ChatTestSupport.served("upload/bg_video.mp4");
        // the device plays the video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Two backgrounds, where only the second carries the video address, so only its page shows
        // the play icon.
        ContactDetailActivity detail = profileWith("profile-bg", "background",
                Arrays.asList(new UserBg(0, photo, photo), new UserBg(1, photo, video)));

        ViewGroup page = detail.findViewById(R.id.page);
        // One page view per background entry.
        assertEquals(2, page.getChildCount());
        assertEquals(View.GONE, page.getChildAt(0).findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, page.getChildAt(1).findViewById(R.id.play).getVisibility());
        // Tapping the second page opens the gallery with both entries, positioned at index 1.
        page.getChildAt(1).performClick();

        MediaGalleryActivity gallery = ChatTestSupport.started();
        ViewPager pager = gallery.findViewById(vchat.common.R.id.mg_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theAvatarOpensFullScreen() throws Exception {
        String avatar = ChatTestSupport.served("static/avatar_big.png");
        ContactDetailActivity detail = profileWith("profile-head", "avatar", avatar);

        // The avatar opens the preview with its address as the "url" extra; tapping the image
        // there finishes the preview.
        detail.findViewById(R.id.head).performClick();
        HeaderPreViewActivity preview = ChatTestSupport.started();
        assertEquals(avatar, preview.getIntent().getStringExtra("url"));
        preview.findViewById(R.id.image).performClick();
        assertTrue(preview.isFinishing());
    }
}
