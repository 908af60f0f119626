/*
 * One Robolectric test of the full-screen media viewer. It uploads a few bytes to the test server
 * with an HTTP PUT and wraps that URL in an image message. It then routes to /mediaplayer/player
 * with a one-item list and checks the page count, the save action and the back button.
 */
package vchat.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vchat.common.greendao.im.ImImageBean;
import vchat.common.im.ImTestSupport;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.UserManager;
import vchat.faceme.TestBackend;

/** A chat picture tapped in a conversation opens full screen at /mediaplayer/player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void aChatPictureOpensFullScreenIsFetchedAndSavedToTheAlbum() throws Exception {
        Application app = ImTestSupport.start();
        UserManager.getInstance().setUserInfo(ImTestSupport.login("media-viewer"));
        String url = TestBackend.url() + "uploads/media-viewer/picture.jpg";
        // The upload runs through ImTestSupport.off so that network work stays off the main
        // thread; the response code is its result.
        ImTestSupport.off(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4});
            }
            return c.getResponseCode();
        });
        ImImageBean picture = new ImImageBean();
        // Both the uri and the media URL point at the uploaded file.
        picture.uri = Uri.parse(url);
        picture.setMediaUrl(Uri.parse(url));
        ArrayList<DisplayMessage> media = new ArrayList<>();
        // The image is wrapped as a private-conversation message from sender, then as a
        // DisplayMessage, the item type the player's list carries.
        media.add(DisplayMessage.obain(Message.obtain("sender", Conversation.ConversationType.PRIVATE, picture)));

        ARouter.getInstance().build("/mediaplayer/player").withParcelableArrayList("videos", media)
                .withInt("position", 0).withBoolean("silence", false).navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // One message in the list gives one page.
        assertEquals(1, pager.getAdapter().getCount());

        String saved = app.getString(R.string.image_save_path);
        // The click is repeated on every poll, and the wait ends only when the latest toast is the
        // image_save_path text.
        ImTestSupport.waitFor(() -> {
            // saving is offered once the picture is on this device
            screen.findViewById(R.id.iv_down).performClick();
            return saved.equals(ShadowToast.getTextOfLatestToast());
        });
        screen.findViewById(R.id.back).performClick();
        // Back finishes the viewer at once, with no wait needed.
        assertTrue(screen.isFinishing());
    }
}
