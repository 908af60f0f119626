/*
 * Shows a centered fragment dialog that offers a product, animates the offer button's scale and
 * asks its FreeVipPresenter for data with loadAbTest(1) once the view exists. The presenter side
 * reaches the dialog through showProduct, which stores the product and writes its display price
 * into the tips text. Tapping the offer button opens a RoomPayListDialog for the stored product,
 * if one has arrived, and then dismisses; the close view only dismisses. The animator is started
 * in onViewCreated and cancelled in onDestroyView.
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

import vchat.common.R;
import vchat.common.entity.ProductInfo;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.common.pay.FreeVipContact;
import vchat.common.pay.FreeVipPresenter;
import vchat.common.widget.ShadowLayout;

public class ThreeFreeVipDialog extends CenterFragmentDialog<FreeVipPresenter> implements FreeVipContact.View {

    private ProductInfo product;
    private ShadowLayout freeVipButton;
    private AppCompatTextView tipsText;
    private ValueAnimator animator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout params in the XML are not
        // applied to the returned view.
        return inflater.inflate(R.layout.three_free_vip_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_close).setOnClickListener(view1 -> dismiss());

        tipsText = view.findViewById(R.id.vip_tips);
        freeVipButton = view.findViewById(R.id.get_free_vip);
        // A tap before showProduct has stored a product skips the payment list but still dismisses
        // this dialog.
        freeVipButton.setOnClickListener(v -> {
            if (product != null) {
                RoomPayListDialog roomPayListDialog = new RoomPayListDialog(product, "35");
                roomPayListDialog.show(getActivity().getSupportFragmentManager());
            }
            dismiss();
        });

        // Animates a bare float from 1.0 down to 0.8 with no target object; the update listener
        // copies each value onto both scale axes of the button, so at half progress the button is
        // drawn at 0.9, 90% of its size.
        animator = ObjectAnimator.ofFloat(1.0f, 0.8f);
        animator.addUpdateListener(animation -> {
            animation.setDuration(300);
            animation.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            if (animation.getAnimatedValue() instanceof Float) {
               if (freeVipButton != null){
                   freeVipButton.setScaleX((Float) animation.getAnimatedValue());
                   freeVipButton.setScaleY((Float) animation.getAnimatedValue());
               }
            }
        });
        animator.start();

        // Runs last, after freeVipButton and tipsText are assigned, because showProduct writes to
        // tipsText.
        presenter.loadAbTest(1);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops the update callbacks that write to freeVipButton once the view is
        // torn down.
        if (animator != null) {
            animator.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected FreeVipPresenter createPresenter() {
        return new FreeVipPresenter();
    }

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    /**
     * Stores the product even when it is null, which turns the button back into a plain dismiss;
     * the price text is only changed for a non-null product.
     */
    @Override
    public void showProduct(ProductInfo product) {
        this.product = product;
        if(product != null){
            tipsText.setText(product.getDisplay_country_price());
        }
    }
}
