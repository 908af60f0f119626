package vchat.faceme.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.im.ImTestSupport;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.view.activity.PrivateConversationActivity;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/** The chat panel's buttons beside the text box: voice, calls, album, camera and gifts. */
@RunWith(RobolectricTestRunner.class)
public class ChatPanelTest {

    private UserInfo me;
    private UserInfo other;

    private PrivateConversationActivity openChat(String name) throws Exception {
        me = ChatTestSupport.user(name + "-me");
        other = ChatTestSupport.user(name + "-other");
        ImTestSupport.connectAs(me);
        PrivateConversationActivity chat = ChatTestSupport.open(ChatTestSupport.route("/message/conversation/detail")
                .withInt("type", 1).withString("targetId", other.ryId));
        ImTestSupport.waitFor(() -> chat.getChargeInfo() != null);
        return chat;
    }

    private static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static boolean shownSent(PrivateConversationActivity chat, Class<?> type) {
        for (DisplayMessage message : ((ConversationAdapter) ((RecyclerView) chat.findViewById(R.id.rv)).getAdapter()).getData()) {
            if (type.isInstance(message.getContent()) && message.getSentStatus() == DisplayMessage.DisplaySentStatus.SENT) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aVoiceHeldAndReleasedIsRecordedAndSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        PrivateConversationActivity chat = openChat("voice");
        View hold = chat.findViewById(R.id.bt_voice);

        touch(hold, MotionEvent.ACTION_DOWN);
        // a press held 600 ms starts the recorder; the view times the whole press by the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(1700);
        touch(hold, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        JSONObject voice = ChatTestSupport.awaitInbox(other.ryId, "VOICE");
        assertTrue(voice.toString(), voice.getInt("duration") >= 1);
        ImTestSupport.waitFor(() -> shownSent(chat, ImVoiceBean.class));
    }
}
