package vchat.common.im;

import android.app.Application;

import com.kevin.core.http.net.RestClient;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.OrderPayer;
import vchat.faceme.TestBackend;
import vchat.common.entity.response.UserInfo;
import vchat.common.entity.CodaOrderBean;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;

/**
 * Users logged in at the backend stand-in and the IM connection made as one of them. The IM, call
 * and room classes block on the network and answer on the main looper, so their work runs on a worker while the main looper is kept running.
 */
public final class ImTestSupport {

    private ImTestSupport() {
    }

    /** The app as its start left it, with the backend stand-in at the address it was given. */
    public static Application start() throws Exception {
        TestBackend.url();
        return RuntimeEnvironment.getApplication();
    }

    public static UserInfo login(String account) throws Exception {
        return off(() -> RestClient.builder().setUrl("/matche/user/userApi/AutoRegisterOrLoginUser")
                .addParam("login_type", 2).addParam("login_account", account).buildSync(UserInfo.class).execute());
    }

    /** The IM connection of this device is the given user's. */
    public static void connectAs(UserInfo user) throws Exception {
        RongyunUtily.getInstance().logout();
        RongyunUtily.connected = false;
        UserManager.getInstance().setUserInfo(user);
        // the VIP figures the app keeps are of whichever user asked last (a refresh left by an earlier
        // test, or a user set before this one): this user's are fetched again, as after a login
        VipManager.Companion.getInstance().invalidate();
        RongyunUtily.getInstance().connect(user.ryToken);
        waitFor(() -> RongyunUtily.connected);
    }

    /**
     * The user buys this product as a paying user does: an order at the backend, which the test
     * store pays (test code only), so its diamonds or VIP days are credited.
     */
    public static void buy(UserInfo user, int productId) throws Exception {
        String orderId = off(() -> {
            UserInfo me = UserManager.getInstance().getUserInfo();
            UserManager.getInstance().setUserInfo(user);
            try {
                return ((CodaOrderBean) RestClient.builder().setUrl("/matche.paycenter/payCenterApi/createCodaOrder")
                        .addParam("product_id", productId).addParam("pay_type", 1).addParam("pay_channel", 0)
                        .buildSync(CodaOrderBean.class).execute()).getOrder_id();
            } finally {
                UserManager.getInstance().setUserInfo(me);
            }
        });
        if (!OrderPayer.pay(TestBackend.server(), orderId)) {
            throw new AssertionError("order " + orderId + " not paid");
        }
    }

    public static <T> T off(Callable<T> task) throws Exception {
        return TestBackend.off(task);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestBackend.waitFor(condition);
    }
}
