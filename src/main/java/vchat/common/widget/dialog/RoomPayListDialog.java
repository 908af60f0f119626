/*
 * Bottom dialog that lets the user pick a payment channel for one product and then pays through
 * it. onViewCreated asks RoomPayListPresenter for channels by the user's nation and the product
 * id. showPayChannels fills the list, and tapping a row moves the single check mark. The pay
 * button either creates an order for pay_type 1, whose result comes back in showCodaOrder and goes
 * on to the PayPresenter, or opens an H5 payment page and closes. notifyCancel keeps the cancel
 * callback from firing after a purchase or a hand-off to H5.
 */
package vchat.common.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import vchat.common.R;
import vchat.common.analytics.Analytics;
import vchat.common.entity.CodaOrderBean;
import vchat.common.entity.PayChannelBean.Channel_list;
import vchat.common.entity.ProductInfo;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.MatchManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.BottomFragmentDialog;
import vchat.common.pay.GooglePayContract;
import vchat.common.pay.PayPresenter;
import vchat.common.pay.RoomPayListContact;
import vchat.common.pay.RoomPayListPresenter;
import vchat.common.report.AppFlyer;

/**
 * Two presenters work together. RoomPayListPresenter, the main one, handles channels and orders. A
 * PayPresenter, added in onPreparePresenters and fetched with getPresenter, handles the Google
 * Play steps.
 */
public class RoomPayListDialog extends BottomFragmentDialog<RoomPayListContact.Presenter> implements RoomPayListContact.View, GooglePayContract.View {

    private RecyclerView recyclerView;

    /**
     * Starts empty so the adapter and the pay button work before channels load. showPayChannels
     * replaces the whole list.
     */
    private List<Channel_list> channels = new ArrayList<>();

    private AppCompatTextView titleView;
    private ProductInfo product;
    /**
     * A numeric string: parsed with Integer.valueOf for in-app orders and passed as the from
     * parameter for H5.
     */
    private String from;

    private Adapter adapter;
    private AppCompatTextView payButton;
    /**
     * Index into channels of the selected row. It starts at the first row and is not reset when a
     * new list arrives.
     */
    private int checkedPosition = 0;
    private String title;
    /**
     * Cleared on success and on the H5 path, so onDismiss reports a cancel only for other closes.
     */
    private boolean notifyCancel = true;

    public void setCallBack(CallBack callback) {
        this.callback = callback;
    }

    private CallBack callback;

    /**
     * Without a title, the layout's own title text stays in place.
     */
    public RoomPayListDialog(ProductInfo product, String from) {
        this.product = product;
        this.from = from;
    }

    public RoomPayListDialog(ProductInfo product, String from, String title) {
        this.product = product;
        this.from = from;
        this.title = title;
    }

    public interface CallBack {

        void onCancel();

    }

    @Override
    public void showPayFailed(String skuProductId, int errorCode, String reason, PayPresenter.FailRes failRes) {
        // Logs the code and the failure details as JSON and shows a toast, then lets the
        // PayPresenter handle the failed SKU; the dialog stays open.
        LogUtil.info("alex_web", "谷歌支付失败=》code:" + errorCode + " msg:" + GsonUtil.toJson(failRes));
        ToastUtil.showToastMessage(getString(R.string.payment_failed));
        ((PayPresenter) getPresenter(PayPresenter.class)).handleFailure(skuProductId, failRes);
    }

    @Override
    public void showPurchaseSuccess(String orderId) {
        // Cleared before dismiss so the onDismiss that follows skips onCancel.
        notifyCancel = false;
        // real_price is parsed as a double, so a non-numeric price throws before the dialog
        // closes.
        AppFlyer.getInstance().trackPurchase(Double.valueOf(product.getReal_price()), orderId, product.getId(), product.getName());
        dismiss();
    }

    @Override
    public void showMessage(String msg) {
        // The cancel message is handed to the PayPresenter to consume the order.
        LogUtil.info("alex_web", "用户取消支付");
        ((PayPresenter) getPresenter(PayPresenter.class)).consumeOrder(msg);
    }

    @Override
    public void showCodaOrder(CodaOrderBean bean) {
        // Reports the order submission, then pays using the order id from the response. The
        // product id is the one-time Google id when is_renew is 0, and the subscription id for any
        // other value.
        AppFlyer.getInstance().trackPaySubmit(Double.valueOf(product.getReal_price()), bean.getOrder_id(), product.getId(), product.getName());
        ((PayPresenter) getPresenter(PayPresenter.class)).pay(product.is_renew() == 0 ? product.getGoogleProductId() : product.getGoogle_sub_product_id(), bean.getOrder_id(), product.is_renew(), getActivity());
    }

    /**
     * Loading signals are ignored and the dialog keeps its state.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.room_pay_list_dialog, null);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // For example, if the user closes the dialog while notifyCancel is still true, onCancel
        // fires. After a successful purchase or the H5 hand-off it does not.
        if (callback != null && notifyCancel) {
            callback.onCancel();
        }
    }

    private void bindPayButton() {
        payButton.setOnClickListener(v -> {
            // When no channels are loaded, the tap does nothing.
            if (channels.size() > 0) {
                // Only pay_type 1 takes the order-creation path; every other value is treated as
                // web payment.
                if (channels.get(checkedPosition).getPay_type() == 1) {     //google支付
                    Analytics.getInstance().trackEvent(from);
                    // Integer.valueOf(from) throws NumberFormatException if from is not numeric.
                    // The created order comes back through showCodaOrder.
                    presenter.createOrder(product.getId(),
                            channels.get(checkedPosition).getPay_type(),
                            channels.get(checkedPosition).getPay_channel(),
                            Integer.valueOf(from));
                } else {    //web支付
                    openH5Pay(product.getId(), channels.get(checkedPosition).getPay_channel(), from);
                    // Cleared before dismiss so that handing off to the H5 page is not reported as
                    // a cancel.
                    notifyCancel = false;
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        titleView = view.findViewById(R.id.pay_title);
        payButton = view.findViewById(R.id.pay_now);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts on the empty list and receives the real data later through
        // setNewData.
        adapter = new Adapter(R.layout.item_item_pay_channel, channels);
        recyclerView.setAdapter(adapter);
        bindPayButton();

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // The nation is read from the current user info, so that info must already be loaded when
        // this view is created.
        presenter.loadPayChannels(UserManager.getInstance().getUserInfo().nation, product.getId());
    }

    /**
     * An inner class, so convert can read checkedPosition; only the row at checkedPosition shows
     * the check image.
     */
    class Adapter extends BaseQuickAdapter<Channel_list, BaseViewHolder> {

        public Adapter(int layoutResId, @Nullable List<Channel_list> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Channel_list item) {
            FaceImageView iconView = helper.getView(R.id.pay_icon);
            TextView nameView = (AppCompatTextView) helper.getView(R.id.pay_name);
            ImageView checkedImg = (AppCompatImageView) helper.getView(R.id.iv_checked);
            iconView.loadImage(item.getIcon());
            nameView.setText(item.getName());
            // Rows are recycled, so both branches set the visibility explicitly.
            if (helper.getAdapterPosition() == checkedPosition) {
                LogUtil.debug("jamie", "adapterposition==" + helper.getAdapterPosition() + "--checkposition==");
                checkedImg.setVisibility(View.VISIBLE);
            } else {
                checkedImg.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void showPayChannels(List<Channel_list> channels) {

        // Keeps the presenter's list so the pay button indexes the same data the rows show.
        this.channels = channels;
        adapter.setNewData(this.channels);
        // Tapping a row moves the selection and redraws every row. For example, with three
        // channels and the first checked, tapping position 2 sets checkedPosition to 2, and only
        // the third row shows the check.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            checkedPosition = position;
            adapter.setNewData(this.channels);
        });
    }

    @Override
    protected void onPreparePresenters() {
        super.onPreparePresenters();
        // Registered alongside the main presenter so that getPresenter(PayPresenter.class) can
        // return it.
        addPresenter(new PayPresenter());
    }

    @Override
    protected RoomPayListPresenter createPresenter() {
        return new RoomPayListPresenter();
    }

    private void openH5Pay(int product_id, int pay_channel, String from) {
        // For example, from "5", product 12 and channel 3 give
        // "?from=5&p_id=12&pay_channel=3&need_create_order=1".
        String params = "?from=" + from + "&p_id=" + product_id + "&pay_channel=" + pay_channel + "&need_create_order=1";
        LogUtil.debug("jamie_params", params);
        // Records in MatchManager whether from equals "28". Any other value, including null,
        // records false.
        if (from != null && from.equals("28")) {
            MatchManager.getInstance().setFreeChanceShown(true);
        } else {
            MatchManager.getInstance().setFreeChanceShown(false);
        }
        // Opens the first-pay H5 page with an empty string argument and the built query string.
        LocalH5Provider.getInstance().openFirstPay(getActivity(), "", params);
    }
}
