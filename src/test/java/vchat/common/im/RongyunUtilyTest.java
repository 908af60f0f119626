/*
 * Checks that a text sent by one user reaches another over the IM connection. Two accounts are
 * logged in, the receiver is made the current user while its owner record is built and the message
 * listeners are registered, and the test subscribes itself to the default EventBus. The sender
 * then connects and sends; once the send callback reports, the connection is switched to the
 * receiver and the test waits for the delivered message to arrive as a GetMessageEvent.
 */
package vchat.common.im;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.event.GetMessageEvent;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.user.User;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.UserManager;

@RunWith(RobolectricTestRunner.class)
public class RongyunUtilyTest {

    /**
     * Written by onGetMessage and read by the wait condition; volatile so a value set on another
     * thread is seen.
     */
    private volatile DisplayMessage received;

    /**
     * Keeps only the latest delivered message.
     */
    @Subscribe
    public void onGetMessage(GetMessageEvent event) {
        received = event.displayMessage;
    }

    @After
    public void tearDown() {
        // The default bus outlives the test, so without this the instance would stay subscribed.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aTextSentByOneUserReachesTheOther() throws Exception {
        Application app = ImTestSupport.start();
        UserInfo a = ImTestSupport.login("fb-sender");
        UserInfo b = ImTestSupport.login("fb-receiver");
        UserManager.getInstance().setUserInfo(b);
        User receiver = User.createOwner();
        RongyunUtily.getInstance().init(app);
        RongyunUtily.getInstance().registerMessageListeners();
        EventBus.getDefault().register(this);

        ImTestSupport.connectAs(a);
        // One slot the anonymous callback can write: success stores the message, error stores the
        // error code, so the wait ends on either outcome.
        Object[] sent = new Object[1];
        ImMessageUtily.getInstance().sendTextMessage(1, receiver, b.ryId, "hello", new RongyunUtily.RongMessageCallback() {
            @Override
            public void onSuccess(Object message) {
                sent[0] = message;
            }

            @Override
            public void onAttached(Object message) {
            }

            @Override
            public void onError(Object message, Object errorCode) {
                sent[0] = errorCode;
            }
        });
        ImTestSupport.waitFor(() -> sent[0] != null);
        // Passes only if the slot holds a DisplayMessage.
        assertEquals(DisplayMessage.class, sent[0].getClass());

        // connectAs logs the sender out first, so the receiver's listener gets the message.
        ImTestSupport.connectAs(b);
        ImTestSupport.waitFor(() -> received != null);
        assertEquals("hello", ((ImTextBean) received.getContent()).content);
        assertEquals(a.ryId, received.getSenderUserId());
    }
}
