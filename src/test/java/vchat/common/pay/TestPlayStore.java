/*
 * Stands in for the billing client inside a PayPresenter once install has written it into the
 * presenter's private billingClient field. querySkuDetailsAsync records the asked type and sku.
 * launchBillingFlow builds a purchase from them, keyed on the presenter's order id, runs onLaunch
 * and posts onPurchasesUpdated. Consume and acknowledge record the token and answer 200 ms later
 * from another thread. The tests read the package-visible lists and fields to see what the
 * presenter did.
 */
package vchat.common.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Test code only: a Play Store that sells what it is asked for (the app's own billing client finds
 * no store here and answers unpaid). Put into a PayPresenter by {@link #install}; onLaunch runs when
 * the purchase screen would open, with the presenter's order id. Answers come on the main thread.
 */
public final class TestPlayStore extends BillingClient {

    /**
     * One shared success result, carried by every answer the store gives.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();

    private final PayPresenter presenter;
    /**
     * Purchases made and not yet consumed; acknowledging leaves a purchase here.
     */
    final List<Purchase> owned = new ArrayList<>();
    /**
     * Tokens in the order consumeAsync and acknowledgePurchase received them.
     */
    final List<String> consumed = new ArrayList<>();
    final List<String> acknowledged = new ArrayList<>();
    /**
     * Type and first sku of the latest details query; launchBillingFlow builds the purchase from
     * them, so a query must come before it.
     */
    String skuType;
    String sku;
    public Consumer<String> onLaunch = order -> { };
    /** A purchase still waiting for its money (Play's pending state). */
    boolean pending;

    private TestPlayStore(PayPresenter presenter) {
        this.presenter = presenter;
    }

    public static TestPlayStore install(PayPresenter presenter) throws Exception {
        TestPlayStore store = new TestPlayStore(presenter);
        Field f = PayPresenter.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        f.set(presenter, store);
        return store;
    }

    /**
     * Reads the presenter's private payObj and returns its order id, or null when no payObj is set
     * yet.
     */
    String orderId() throws Exception {
        Field f = PayPresenter.class.getDeclaredField("payObj");
        f.setAccessible(true);
        PayPresenter.PayObj obj = (PayPresenter.PayObj) f.get(presenter);
        return obj == null ? null : obj.getOlderId();
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // Answers synchronously on the caller's thread, so setup has finished when startConnection
        // returns.
        listener.onBillingSetupFinished(OK);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        skuType = params.getSkuType();
        // Only the first sku of the request is kept and answered, and every product gets the same
        // price.
        sku = params.getSkusList().get(0);
        try {
            SkuDetails details = new SkuDetails("{\"productId\":\"" + params.getSkusList().get(0) + "\",\"type\":\""
                    + skuType + "\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
            listener.onSkuDetailsResponse(OK, new ArrayList<>(Collections.singletonList(details)));
        } catch (Exception e) {
            // The JSON constructor's checked exception is rethrown unchecked; the listener itself
            // is called synchronously.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        try {
            // The order id ties the purchase to the backend order: order "42" gives orderId
            // "GPA.42" and token "token-42", the token later passed to consumeAsync or
            // acknowledgePurchase. The purchase state written depends on the pending flag.
            String order = orderId();
            Purchase p = new Purchase("{\"orderId\":\"GPA." + order + "\",\"packageName\":\"vchat.faceme\",\"productId\":\"" + sku
                    + "\",\"purchaseTime\":1,\"purchaseState\":" + (pending ? 4 : 0) + ",\"purchaseToken\":\"token-" + order
                    + "\",\"acknowledged\":false,\"type\":\"" + skuType + "\"}", "signature");
            // Added before onLaunch, so the purchase is owned even if confirming fails. The update
            // is posted, so the presenter hears of it only after this method returns and the
            // backend has been told.
            owned.add(p);
            onLaunch.accept(order);
            new Handler(Looper.getMainLooper()).post(() -> presenter.onPurchasesUpdated(OK, new ArrayList<>(Collections.singletonList(p))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return OK;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) {
            // Matches by substring on the stored JSON, e.g. "inapp" returns only purchases whose
            // type field is inapp.
            if (p.getOriginalJson().contains("\"type\":\"" + type + "\"")) {
                list.add(p);
            }
        }
        return new Purchase.PurchasesResult(OK, list);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        consumed.add(params.getPurchaseToken());
        // Consuming also drops the purchase from owned, which lets the tests tell a consumed
        // purchase from one left unconsumed.
        owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        answerLater(() -> listener.onConsumeResponse(OK, params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Unlike consumeAsync, this leaves the purchase in owned.
        acknowledged.add(params.getPurchaseToken());
        answerLater(() -> listener.onAcknowledgePurchaseResponse(OK));
    }

    /** As Play does: the answer comes back over IPC a moment later, on the main thread. */
    private static void answerLater(Runnable answer) {
        new Thread(() -> {
            try {
                // If the thread is interrupted during the wait, the answer is dropped and the
                // listener never runs.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(answer);
        }).start();
    }

    @Override
    public void endConnection() {
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return OK;
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        // A call to this or the two methods below throws and fails the test that reached it.
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
        throw new UnsupportedOperationException();
    }
}
