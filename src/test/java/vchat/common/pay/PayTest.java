package vchat.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.kevin.core.http.net.RestClient;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.OrderPayer;
import vchat.common.R;
import vchat.common.entity.ProductInfo;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.ProductInfoResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.BaseFragmentDialog;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;
import vchat.common.widget.dialog.PayDialog;
import vchat.common.widget.dialog.RoomPayListDialog;
import vchat.common.widget.dialog.ThreeFreeVipDialog;
import vchat.faceme.TestBackend;

/**
 * Buying through the billing client: an order on the backend stand-in, the store's purchase, the
 * server's verification, then consume (diamonds) or acknowledge (VIP). Only test code pays.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private AppCompatActivity host;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        ImTestSupport.start();
        // System.nanoTime in the login name gives every test its own account, so balances start
        // from that user's state and not an earlier test's.
        me = ImTestSupport.login("pay-" + System.nanoTime());
        UserManager.getInstance().setUserInfo(me);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private ProductInfo product(int id) throws Exception {
        return ImTestSupport.off(() -> RestClient.builder().setUrl("/matche.paycenter/payCenterApiH5/getProductById")
                .addParam("product_id", id).buildSync(ProductInfoResponse.class).execute()).getInfo();
    }

    private long diamonds() throws Exception {
        // Invalidated before every read, since the tests compare a count taken before a payment
        // with one taken after.
        VipManager.Companion.getInstance().invalidate();
        return ImTestSupport.off(() -> VipManager.Companion.getInstance().getVip()).getDiamond();
    }

    /**
     * With main true this reads BaseFragmentDialog's private presenter field, as used for
     * PayDialog. Otherwise it calls the private getPresenter(Class) with PayPresenter.class, as
     * used for RoomPayListDialog.
     */
    private static PayPresenter payPresenter(BaseFragmentDialog<?> dialog, boolean main) throws Exception {
        if (main) {
            Field f = BaseFragmentDialog.class.getDeclaredField("presenter");
            f.setAccessible(true);
            return (PayPresenter) f.get(dialog);
        }
        java.lang.reflect.Method m = BaseFragmentDialog.class.getDeclaredMethod("getPresenter", Class.class);
        m.setAccessible(true);
        return (PayPresenter) m.invoke(dialog, PayPresenter.class);
    }

    /** The store's word to the backend stand-in that the order is paid (test code only). */
    public static void storeConfirms(String orderId) {
        // The IOException is rethrown unchecked because onLaunch is a Consumer, which cannot throw
        // checked exceptions. The assertTrue fails the test from inside the store's launch if the
        // backend refuses.
        try {
            assertTrue(OrderPayer.pay(TestBackend.server(), orderId));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void diamondsBoughtInTheQuickChargeDialogAreVerifiedAndConsumed() throws Exception {
        long before = diamonds();
        PayDialog dialog = new PayDialog(product(8001), "39");
        dialog.show(host.getSupportFragmentManager(), "pay");
        // Runs the show transaction at once, so the dialog is added before its presenter is read
        // and the store swapped in.
        host.getSupportFragmentManager().executePendingTransactions();
        TestPlayStore store = TestPlayStore.install(payPresenter(dialog, true));
        // Called with the presenter's order id when the purchase screen would open, so the backend
        // has the order as paid before the purchase is reported back.
        store.onLaunch = PayTest::storeConfirms;

        ImTestSupport.waitFor(() -> !store.consumed.isEmpty() && !dialog.isAdded());
        // A diamond pack goes through as inapp and is consumed, never acknowledged; the balance
        // grows by the pack size, e.g. 100 becomes 160.
        assertEquals("inapp", store.skuType);
        assertEquals("diamond_60", store.sku);
        assertTrue(store.acknowledged.isEmpty());
        assertEquals(before + 60, diamonds());
    }

    @Test
    public void vipFromTheFreeVipOfferIsPaidThroughThePayListAndAcknowledged() throws Exception {
        FragmentManager fm = host.getSupportFragmentManager();
        ThreeFreeVipDialog offer = new ThreeFreeVipDialog();
        offer.show(fm);
        fm.executePendingTransactions();
        // The offer's price text showing up is the sign that its data has loaded before
        // get_free_vip is clicked.
        ImTestSupport.waitFor(() -> "$2.99".contentEquals(
                ((TextView) offer.getDialog().findViewById(R.id.vip_tips)).getText()));

        offer.getDialog().findViewById(R.id.get_free_vip).performClick();
        fm.executePendingTransactions();
        // The pending transaction was run so the pay list opened by the click is among the
        // fragments.
        RoomPayListDialog payList = payListOf(fm);
        RecyclerView channels = payList.getDialog().findViewById(R.id.recyclerView);
        ImTestSupport.waitFor(() -> channels.getAdapter().getItemCount() == 2);
        TestPlayStore store = TestPlayStore.install(payPresenter(payList, false));
        store.onLaunch = PayTest::storeConfirms;
        payList.getDialog().findViewById(R.id.pay_now).performClick();

        ImTestSupport.waitFor(() -> !store.acknowledged.isEmpty() && !payList.isAdded());
        // A subscription is acknowledged and never consumed; after a fresh read the user is VIP
        // with 7 days left for vip_week.
        assertEquals("subs", store.skuType);
        assertEquals("vip_week", store.sku);
        assertTrue(store.consumed.isEmpty());
        VipManager.Companion.getInstance().invalidate();
        VipManager.VipInfo vip = ImTestSupport.off(() -> VipManager.Companion.getInstance().getVip());
        assertTrue(vip.isVip());
        assertEquals(7, vip.getRemainingDays());
    }

    @Test
    public void cardChannelHandsTheProductToTheFirstPayPage() throws Exception {
        // Loads the AppStart config so h5.firstPay is set for the expected URL.
        ConfigManager.getInstance().setConfigInfo(ImTestSupport.off(() -> RestClient.builder()
                .setUrl("/matche/common/commonApi/AppStart").buildSync(ConfigInfo.class).execute()));
        FragmentManager fm = host.getSupportFragmentManager();
        RoomPayListDialog payList = new RoomPayListDialog(product(8002), "26");
        payList.show(fm);
        fm.executePendingTransactions();
        RecyclerView channels = payList.getDialog().findViewById(R.id.recyclerView);
        ImTestSupport.waitFor(() -> channels.getAdapter().getItemCount() == 2);
        // Without a measure and layout the RecyclerView has no child views and getChildAt(1) would
        // be null.
        channels.measure(0, 0);
        channels.layout(0, 0, 1000, 1000);
        // The second channel is picked; with product 8002 and source "26" the expected page is
        // firstPay?from=26&p_id=8002&pay_channel=1&need_create_order=1.
        channels.getChildAt(1).performClick();
        payList.getDialog().findViewById(R.id.pay_now).performClick();

        Intent page = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ConfigManager.getInstance().getConfigInfo().h5.firstPay + "?from=26&p_id=8002&pay_channel=1&need_create_order=1",
                page.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL));
        // The dismissal is a pending transaction, run here so isAdded reflects it.
        fm.executePendingTransactions();
        assertFalse(payList.isAdded());
    }

    @Test
    public void withoutAStoreThePaymentFailsAndTheOrderStaysUnpaid() throws Exception {
        long before = diamonds();
        // No TestPlayStore is installed, so the presenter keeps its own billing client.
        PayDialog dialog = new PayDialog(product(8002), "39");
        dialog.show(host.getSupportFragmentManager(), "pay");

        ImTestSupport.waitFor(() -> host.getString(R.string.payment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, diamonds());
    }

    @Test
    public void aPurchaseTheServerDoesNotConfirmIsNeitherConsumedNorCredited() throws Exception {
        long before = diamonds();
        PayDialog dialog = new PayDialog(product(8001), "39");
        dialog.show(host.getSupportFragmentManager(), "pay");
        host.getSupportFragmentManager().executePendingTransactions();
        // The store is installed but onLaunch keeps its no-op default, so the backend never marks
        // the order paid.
        TestPlayStore store = TestPlayStore.install(payPresenter(dialog, true));

        ImTestSupport.waitFor(() -> host.getString(R.string.payment_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The purchase is still owned because only consumeAsync removes it.
        assertEquals(1, store.owned.size());
        assertTrue(store.consumed.isEmpty());
        assertEquals(before, diamonds());
    }

    /**
     * Returns the first RoomPayListDialog the manager holds, or fails the test when none was
     * added.
     */
    private static RoomPayListDialog payListOf(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof RoomPayListDialog) {
                return (RoomPayListDialog) f;
            }
        }
        throw new AssertionError("no pay list");
    }
}
