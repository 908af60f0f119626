package vchat.group.chat.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.group_chat.IGroupChatProvider;

/**
 * Users of the group tests: logged in at the backend stand-in, made friends there and synced to
 * this device, and groups made through the app's group provider.
 */
public final class GroupTestSupport {

    private GroupTestSupport() {
    }

    /** Logs the account in and makes it the user of this device. */
    public static UserInfo user(String account) throws Exception {
        ImTestSupport.start();
        UserInfo user = ImTestSupport.login(account);
        as(user);
        return user;
    }

    public static UserInfo as(UserInfo user) {
        UserManager.getInstance().setUserInfo(user);
        return user;
    }

    /** Each of the others accepts a chat with the current user; the friends are synced to this device. */
    public static void befriend(UserInfo me, UserInfo... others) throws Exception {
        as(me);
        for (UserInfo other : others) {
            ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/AgreeChat")
                    .addParam("answer_user_id", other.userId).buildSync(String.class).execute());
        }
        ProviderFactory.getInstance().getRelationProvider().syncFriends();
        waitOff(() -> friends(me) >= others.length);
    }

    private static int friends(UserInfo me) {
        int n = 0;
        for (UserBase user : new StorageContext(me.userId).getDatabase().loadAll(UserBase.class)) {
            n += user.isOwnerFriend() ? 1 : 0;
        }
        return n;
    }

    /** Waits until the condition, which reads the database or the network, holds off the main thread. */
    public static void waitOff(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!ImTestSupport.off(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static IGroupChatProvider groups() {
        return ProviderFactory.getInstance().getGroupChatProvider();
    }

    /** A group the current user creates with the others, as the create screen makes it. */
    public static GroupChatInfo<?> createGroup(UserInfo... others) throws Exception {
        long[] ids = new long[others.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = others[i].userId;
        }
        return ImTestSupport.off(() -> groups().createGroupWith(null, ids));
    }

    /** The activity the app started last, created and resumed. */
    public static <A extends Activity> A open(Class<A> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getName() + ", but " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, created and resumed. */
    public static <A extends Activity> A openFrom(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getName() + ", but " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finger's tap on the view: a view that is not clickable lets it go by, whatever listener it holds. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view at the position, the list laid out on a phone screen first. */
    public static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
