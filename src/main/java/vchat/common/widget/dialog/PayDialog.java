/*
 * Starts a Google Play payment for one product as soon as the view exists, and closes when the
 * flow reports back. onViewCreated tracks the channel id and asks the PayPresenter to pay. The
 * presenter then answers through the GooglePayContract.View callbacks. Success records the
 * purchase and closes the dialog. Failure shows a toast and hands the failure back to the
 * presenter. A user cancel asks the presenter to consume the order.
 */
package vchat.common.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import vchat.common.R;
import vchat.common.analytics.Analytics;
import vchat.common.entity.ProductInfo;
import vchat.common.mvp.BaseFragmentDialog;
import vchat.common.pay.GooglePayContract;
import vchat.common.pay.PayPresenter;
import vchat.common.report.AppFlyer;

public class PayDialog extends BaseFragmentDialog<GooglePayContract.Presenter> implements GooglePayContract.View {

    private ProductInfo product;
    private CallBack callback;
    /**
     * Used as the analytics event name and must also parse as an int for the pay call.
     */
    private String channelId;

    public PayDialog(ProductInfo product, String channelId) {
        this.product = product;
        this.channelId = channelId;
    }

    @Override
    public void showPayFailed(String skuProductId, int errorCode, String reason, PayPresenter.FailRes failRes) {
        // Logs the error code together with the failure details serialised to JSON.
        LogUtil.info("alex_web", "谷歌支付失败=》code:" + errorCode + " msg:" + GsonUtil.toJson(failRes));
        ToastUtil.showToastMessage(getString(R.string.payment_failed));
        // The presenter decides what happens to the failed SKU; this callback does not close the
        // dialog.
        presenter.handleFailure(skuProductId, failRes);
    }

    @Override
    public void showPurchaseSuccess(String orderId) {
        // real_price is parsed with Double.valueOf, so a non-numeric price throws
        // NumberFormatException before dismiss runs.
        AppFlyer.getInstance().trackPurchase(Double.valueOf(product.getReal_price()), orderId, product.getId(), product.getName());
        dismiss();
    }

    @Override
    public void showMessage(String msg) {
        LogUtil.info("alex_web", "用户取消支付");
        // The received message is passed straight through as the value to consume.
        presenter.consumeOrder(msg);
    }

    @Override
    public void showLoading() {
        // Both loading callbacks dismiss the dialog, so any loading signal from the presenter
        // closes it.
        dismiss();
    }

    @Override
    public void hideLoading() {
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pay_dialog, null);
    }

    public interface CallBack {

        void onCancel();

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Integer.parseInt throws on a non-numeric channelId, and by then the analytics event has
        // already been sent.
        Analytics.getInstance().trackEvent(channelId);
        presenter.pay(product, Integer.parseInt(channelId), getActivity());
    }

    @Override
    protected GooglePayContract.Presenter createPresenter() {
        // Creates the presenter that every View callback above reaches through the presenter
        // field.
        return new PayPresenter();
    }
}
