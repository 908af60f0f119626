/*
 * Robolectric tests of the Me tab. MineFragment is shown inside a bare AppCompatActivity by a
 * MainTabController selecting tab "3". The tests check the user card's nickname, ID, diamonds and
 * VIP entry, and the web pages and screens its entries open. They also check that the invite entry
 * shares a configured line. The last test has one user visit another; the visited user learns of
 * it over the IM connection through a VisitorChangeEvent, sees a red dot, and loses the dot after
 * opening the visitors list. The test instance subscribes to EventBus itself to learn when that
 * event arrives.
 */
package vchat.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import java.util.Collections;

import vchat.account.R;
import vchat.faceme.Screens;
import vchat.common.entity.response.ShareInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.VisitorChangeEvent;
import vchat.common.im.ImTestSupport;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.MainTabController;
import vchat.common.web.constant.WebConstant;
import vchat.faceme.TestBackend;

/** The Me tab: the user's card with diamonds and VIP, its entries, and the visitors with their red dot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeTabTest {

    /**
     * This flag is written by onVisitor and polled by TestBackend.waitFor. It is volatile so the
     * poll sees a write made on whichever thread posts the event.
     */
    private volatile boolean visited;

    /**
     * The handler only receives events after the visitor test registers this instance.
     */
    @Subscribe
    public void onVisitor(VisitorChangeEvent event) {
        visited = true;
    }

    /**
     * This runs after every test, including the two that never register this instance.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** The main page's tab bar showing the Me tab ("3"). */
    private AppCompatActivity host;

    /**
     * Each call builds a new host activity and tab. Calling it again shows the tab as it is
     * rebuilt from scratch. The host field is overwritten each time. The root view is reached
     * through the remaining_diamond view, so the fragment's views must already be in the host's
     * window.
     */
    private View meTab() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new MainTabController(host.getSupportFragmentManager(), android.R.id.content,
                new Pair<>("3", MineFragment.class)).selectTab("3");
        return host.findViewById(R.id.remaining_diamond).getRootView();
    }

    /**
     * Web pages receive their address inside the WebConstant bundle extra, not as a plain extra.
     */
    private static String webUrl(Intent page) {
        return page.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL);
    }

    /**
     * The nickname is changed and saved locally before the tab is built, so the card must show
     * "Mia". The diamond count is waited for rather than asserted, since it arrives from the
     * backend. "60" is the count expected after ImTestSupport.buy(user, 8001).
     */
    @Test
    public void theCardShowsTheUserDiamondsAndVipAndItsEntriesOpenTheirScreens() throws Exception {
        AccountFlow.start();
        UserInfo user = AccountFlow.newUser("me-1");
        user.nickname = "Mia";
        UserManager.getInstance().saveUserInfo();
        ImTestSupport.buy(user, 8001);
        View me = meTab();
        TestBackend.waitFor(() -> "60".contentEquals(((TextView) me.findViewById(R.id.remaining_diamond)).getText()));
        assertEquals("Mia", ((TextView) me.findViewById(R.id.name)).getText().toString());
        assertEquals("ID:" + user.nickId, ((TextView) me.findViewById(R.id.ID)).getText().toString());
        View vip = me.findViewById(R.id.item_vip);
        // A user without VIP sees the become_vip text in the VIP entry.
        assertEquals(me.getContext().getString(R.string.become_vip),
                ((TextView) vip.findViewById(R.id.content)).getText().toString());

        assertNotNull(((ImageView) me.findViewById(R.id.wallet).findViewById(R.id.image)).getDrawable());
        Screens.show(host, "account_me");
        AccountFlow.tap(vip.findViewById(R.id.vip_charge));
        // The VIP and wallet pages get exactly "?from=3" appended to their configured addresses.
        // For the recharge page only the prefix is checked.
        assertEquals(ConfigManager.getInstance().getConfigInfo().h5.vip + "?from=3", webUrl(AccountFlow.next()));
        AccountFlow.tap(me.findViewById(R.id.wallet));
        assertEquals(ConfigManager.getInstance().getConfigInfo().h5.wallet + "?from=3", webUrl(AccountFlow.next()));
        AccountFlow.tap(me.findViewById(R.id.remaining_diamond));
        assertTrue(webUrl(AccountFlow.next()).startsWith(ConfigManager.getInstance().getConfigInfo().h5.recharge));
        AccountFlow.tap(me.findViewById(R.id.user_profile));
        assertEquals(MyProfileActivity.class.getName(), AccountFlow.next().getComponent().getClassName());
        AccountFlow.tap(me.findViewById(R.id.setting));
        assertEquals(SettingActivity.class.getName(), AccountFlow.next().getComponent().getClassName());
    }

    /**
     * A share config with a single line named "default" is set before the tab is built. Tapping
     * invite must open a chooser around a send intent.
     */
    @Test
    public void inviteSharesTheDefaultLineThroughTheShareSheet() throws Exception {
        AccountFlow.start();
        AccountFlow.newUser("me-2");
        ShareInfo share = new ShareInfo();
        ShareInfo.BaseShare line = new ShareInfo.BaseShare();
        line.lineName = "default";
        line.desc = "Come and chat";
        line.link = "http://invite.example/u";
        share.list = Collections.singletonList(line);
        ConfigManager.getInstance().setShareInfo(share);
        View me = meTab();
        AccountFlow.tap(me.findViewById(R.id.invite));
        Intent chooser = AccountFlow.next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the line's description and link joined by CRLF.
        assertEquals("Come and chat\r\nhttp://invite.example/u", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aVisitShowsARedDotAndTheVisitorsListClearsIt() throws Exception {
        Application app = AccountFlow.start();
        UserInfo visitor = ImTestSupport.login("me-visitor");
        UserInfo me = AccountFlow.newUser("me-3");
        // the visitor opens my profile
        UserManager.getInstance().setUserInfo(visitor);
        TestBackend.off(() -> RestClient.builder().setUrl("/matche/user/userApi/getOtherUserInfo")
                .addParam("slave_id", me.userId).buildSync(UserInfo.class).execute());
        // The IM listeners and this test's subscription are set up before connectAs. An event
        // raised as soon as the connection delivers messages therefore reaches onVisitor.
        RongyunUtily.getInstance().init(app);
        RongyunUtily.getInstance().registerMessageListeners();
        EventBus.getDefault().register(this);
        ImTestSupport.connectAs(me);

        TestBackend.waitFor(() -> visited);
        View tab = meTab();
        View dot = tab.findViewById(R.id.visitor).findViewById(R.id.red_dot);
        // The dot is waited for because the tab learns of the visit only after it is built.
        TestBackend.waitFor(() -> dot.getVisibility() == View.VISIBLE);

        AccountFlow.tap(tab.findViewById(R.id.visitor));
        VisitorsActivity visitors = AccountFlow.open(VisitorsActivity.class, AccountFlow.next());
        RecyclerView list = visitors.findViewById(R.id.recycler_view);
        // The adapter has no items at first. The wait ends when it holds exactly the one visitor.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The list is measured and laid out at 360 by 640 so the RecyclerView creates its item
        // views. Without this, getChildAt(0) below would find no child.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        Screens.show(visitors, "account_visitors");
        assertEquals(visitor.nickname, ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // seen: the tab shows no dot when it is built again
        View again = meTab().findViewById(R.id.visitor).findViewById(R.id.red_dot);
        // The rebuilt tab must hide the dot once the list has been seen.
        TestBackend.waitFor(() -> again.getVisibility() == View.GONE);
    }
}
