/*
 * Runs one video call from start to finish in a single process. The caller starts the call and it
 * passes the blacklist check. The callee's IM connection then receives the ring, accepts it and is
 * marked connected. The caller is charged once, and the callee's hang-up closes the caller's call
 * screen. The IM connection and UserManager's current user are switched between the two accounts
 * before each step, because each step acts as whichever user is current.
 */
package vchat.common.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.kevin.core.http.net.RestClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.ChargeInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.User;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.ImTestSupport;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.UserManager;

/**
 * Caller and callee share this process, so the caller's call is put away (reset) before the
 * callee's phone rings, and set up again before the hang-up reaches the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {

    /**
     * Volatile so that a write from whichever thread posts the event is seen by the waitFor poll.
     */
    private volatile boolean callScreenClosed;

    @Subscribe
    public void onClose(CloseCallActivityEvent event) {
        callScreenClosed = true;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the current user's charge info toward toUserId on the worker; the diamond count taken
     * before billing is compared with the one taken after.
     */
    private ChargeInfo chargeInfo(long toUserId) throws Exception {
        return ImTestSupport.off(() -> RestClient.builder().setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond")
                .addParam("to_user_id", toUserId).buildSync(ChargeInfo.class).execute());
    }

    @Test
    public void aCallRingsIsAnsweredChargedByTheMinuteAndHungUp() throws Exception {
        Application app = ImTestSupport.start();
        UserInfo a = ImTestSupport.login("fb-caller");
        UserInfo b = ImTestSupport.login("fb-callee");
        // The caller gets credit through a paid order, so the diamond figure read before the call
        // has something to charge against.
        ImTestSupport.buy(a, 8001);
        UserManager.getInstance().setUserInfo(b);
        User callee = User.createOwner();
        RongyunUtily.getInstance().init(app);
        RongyunUtily.getInstance().registerMessageListeners();
        EventBus.getDefault().register(this);

        ImTestSupport.connectAs(a);
        ChargeInfo before = chargeInfo(b.userId);
        ImCallMessageBean call = ImMessageUtily.getInstance().createCallMessage(ImCallMessageBean.CallType.CALL_VIDEO, callee);
        CallManager.getInstance().startCall(before, call, app);
        ImTestSupport.off(() -> {
            CallManager.getInstance().checkBlacklist();
            return null;
        });
        CallManager.getInstance().reset();

        ImTestSupport.connectAs(b);
        // The ring reaches the callee's connection asynchronously; getOperator stays null until it
        // has arrived.
        ImTestSupport.waitFor(() -> CallManager.getInstance().getOperator() != null);
        CallManager.CallOperator ringing = CallManager.getInstance().getOperator();
        assertEquals(call.channelId, ringing.getChannelId());
        assertEquals(a.userId, ringing.getContact().getUserId());
        // acceptCall blocks on the network, so it runs on the worker through off while the main
        // looper keeps running.
        assertNotNull(ImTestSupport.off(() -> CallManager.getInstance().acceptCall()));
        ringing.markConnected();

        // Billing is asked for as the caller, so the caller becomes the current user first. The
        // expected diamonds are before minus one video charge, for example 100 − 20 = 80.
        UserManager.getInstance().setUserInfo(a);
        ImTestSupport.off(() -> CallManager.getInstance().fetchCostByTime(call.channelId, b.userId, true));
        assertEquals(before.getDiamond() - before.getVideo_charge_num(), chargeInfo(b.userId).getDiamond());

        UserManager.getInstance().setUserInfo(b);
        // The hang-up goes out as the callee.
        CallManager.getInstance().hangUp();
        CallManager.getInstance().prepareCall(call, app);
        ImTestSupport.connectAs(a);
        // Passes only once CloseCallActivityEvent reaches onClose, which needs the EventBus
        // registration made during setup.
        ImTestSupport.waitFor(() -> callScreenClosed);
    }
}
