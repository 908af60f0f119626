package vchat.faceme.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.faceme.TestBackend;

/** Two users of the backend stand-in, the screens opened the way the app opens them, and the IM inboxes read back. */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** Logs in a fresh user of this name at the backend stand-in. */
    public static UserInfo user(String name) throws Exception {
        ImTestSupport.start();
        return ImTestSupport.login(name + "-" + System.nanoTime());
    }

    /** The user has filled in a nickname (a logged-in user without one is sent to fill it in). */
    public static void named(UserInfo user, String nickname) throws Exception {
        vchat.common.manager.UserManager.getInstance().setUserInfo(user);
        ImTestSupport.off(() -> com.kevin.core.http.net.RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("nickname", nickname).buildSync(Object.class).execute());
        user.nickname = nickname;
        vchat.common.manager.UserManager.getInstance().setUserInfo(user);
    }

    /** A call this user makes at the backend stand-in about another user (slave_user_id). */
    public static void asUser(UserInfo user, String path, long otherUserId) throws Exception {
        UserInfo before = vchat.common.manager.UserManager.getInstance().getUserInfo();
        vchat.common.manager.UserManager.getInstance().setUserInfo(user);
        try {
            ImTestSupport.off(() -> com.kevin.core.http.net.RestClient.builder().setUrl(path)
                    .addParam("slave_user_id", otherUserId).buildSync(Object.class).execute());
        } finally {
            vchat.common.manager.UserManager.getInstance().setUserInfo(before);
        }
    }

    /** What the backend stand-in holds of this user's balance and charges towards another user. */
    public static vchat.common.entity.ChargeInfo chargeInfo(UserInfo user, long otherUserId) throws Exception {
        UserInfo before = vchat.common.manager.UserManager.getInstance().getUserInfo();
        vchat.common.manager.UserManager.getInstance().setUserInfo(user);
        try {
            return ImTestSupport.off(() -> com.kevin.core.http.net.RestClient.builder().setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond")
                    .addParam("to_user_id", otherUserId).buildSync(vchat.common.entity.ChargeInfo.class).execute());
        } finally {
            vchat.common.manager.UserManager.getInstance().setUserInfo(before);
        }
    }

    /** The address of a file the backend stand-in serves. */
    public static String served(String path) throws IOException {
        return TestBackend.url() + path;
    }

    /** The activity the app started last, built from its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            OPENED.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * Closes the screens this test opened, as leaving them does; a screen left open would lay itself
     * out again when the app's IM threads post to it after the test, before the next test has its app.
     */
    public static void closeOpened() {
        for (ActivityController<?> screen : OPENED) {
            if (screen.get().getApplication() == RuntimeEnvironment.getApplication()) {
                screen.close();
            }
        }
        OPENED.clear();
    }

    /** Follows the route as the app does and builds the activity it started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(com.alibaba.android.arouter.facade.Postcard postcard) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities started before this route
        }
        postcard.navigation();
        return started();
    }

    public static com.alibaba.android.arouter.facade.Postcard route(String path) {
        return ARouter.getInstance().build(path);
    }

    /** The messages in this user's inbox at the backend stand-in (each with objectName, content, fromUserId). */
    public static JSONArray inbox(String ryId) throws Exception {
        return TestBackend.off(() -> {
            HttpURLConnection http = (HttpURLConnection) new URL(TestBackend.url() + "im/pull").openConnection();
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.getOutputStream().write(new JSONObject().put("userId", ryId).put("since", 0).toString()
                    .getBytes(StandardCharsets.UTF_8));
            try {
                return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONArray("data");
            } finally {
                http.disconnect();
            }
        });
    }

    /** Waits until this user's inbox holds a message of that object name, and returns its content. */
    public static JSONObject awaitInbox(String ryId, String objectName) throws Exception {
        JSONObject[] found = new JSONObject[1];
        ImTestSupport.waitFor(() -> {
            try {
                JSONArray messages = inbox(ryId);
                for (int i = messages.length() - 1; i >= 0; i--) {
                    if (objectName.equals(messages.getJSONObject(i).getString("objectName"))) {
                        found[0] = new JSONObject(messages.getJSONObject(i).getString("content"));
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return found[0];
    }

    /** The bytes the backend stand-in serves at this URL. */
    public static byte[] download(String url) throws Exception {
        return TestBackend.off(() -> {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            try {
                return http.getInputStream().readAllBytes();
            } finally {
                http.disconnect();
            }
        });
    }

    /** Another device of this user sends a message through the backend stand-in. */
    public static void sendAs(UserInfo from, String toRyId, String objectName, JSONObject content) throws Exception {
        TestBackend.off(() -> {
            HttpURLConnection http = (HttpURLConnection) new URL(TestBackend.url() + "im/send").openConnection();
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.getOutputStream().write(new JSONObject().put("fromUserId", from.ryId).put("targetId", toRyId)
                    .put("conversationType", 1).put("objectName", objectName).put("content", content.toString())
                    .put("sentTime", System.currentTimeMillis()).toString().getBytes(StandardCharsets.UTF_8));
            try {
                return http.getInputStream().readAllBytes();
            } finally {
                http.disconnect();
            }
        });
    }

    /** The row at this position, laid out, as a user would see it. */
    public static android.view.View row(RecyclerView list, int position) throws InterruptedException {
        ImTestSupport.waitFor(() -> itemCount(list) > position);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(position);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("row " + position + " is not laid out");
        }
        return holder.itemView;
    }

    public static int itemCount(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
