/*
 * Centred promotional dialog, not cancelable, with a pulsing VIP button. onViewCreated wires the
 * buttons, starts the animation and calls loadAbTest(1) on FreeVipPresenter. showProduct, when
 * called back, stores the product and shows its display price. Tapping the button opens
 * RoomPayListDialog for that product and closes this dialog. onDestroyView stops the animation.
 */
package vchat.common.widget.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import vchat.common.R;
import vchat.common.entity.ProductInfo;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.common.pay.FreeVipContact;
import vchat.common.pay.FreeVipPresenter;

public class ThreeFreeMatchVipDialog extends CenterFragmentDialog<FreeVipPresenter> implements FreeVipContact.View {

    /**
     * Null until showProduct delivers a product.
     */
    private ProductInfo product;
    private AppCompatTextView priceView;
    private ConstraintLayout freeVipLayout;
    /**
     * Kept so onDestroyView can detach its listener and cancel it.
     */
    private ValueAnimator valueAnimator;

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.three_free_vip_match_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        freeVipLayout = view.findViewById(R.id.get_free_vip);
        priceView = view.findViewById(R.id.vip_charge);
        view.findViewById(R.id.get_free_vip).setOnClickListener(v -> {
            if (product != null) {
                // Opens the channel list with the from value "23". A tap before the product
                // arrives skips this step and only dismisses.
                new RoomPayListDialog(product, "23").show(getActivity().getSupportFragmentManager());
            }
            dismiss();
        });
        // Pulses the scale of freeVipLayout between 1.0 and 0.8. The repeat count INFINITE with
        // mode REVERSE makes it swing back and forth until it is cancelled.
        valueAnimator = ObjectAnimator.ofFloat(1f, 0.8f);
        valueAnimator.addUpdateListener(animation -> {
            animation.setDuration(300);
            animation.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            if (animation.getAnimatedValue() instanceof Float) {
                if (freeVipLayout != null) {
                    freeVipLayout.setScaleX((float) animation.getAnimatedValue());
                    freeVipLayout.setScaleY((float) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.start();
        // The argument 1 is passed as given; the result comes back through showProduct.
        presenter.loadAbTest(1);
    }

    @Override
    public void onDestroyView() {
        if (valueAnimator != null) {
            // Listeners are removed before cancel so that no further scale update reaches the
            // layout during teardown.
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.cancel();
            valueAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    protected FreeVipPresenter createPresenter() {
        return new FreeVipPresenter();
    }

    @Override
    public void showProduct(ProductInfo product) {
        this.product = product;
        // A null product leaves the price text as laid out.
        if (product != null) {
            priceView.setText(product.getDisplay_country_price());
        }
    }
}
