/*
 * Center dialog that offers either a go button (when vipOnly is true) or a pulsing subscribe panel
 * that opens the VIP page. The go button hands control back to the caller through
 * MatchListener.onGoClicked before dismissing. The subscribe panel dismisses after opening the
 * page. A ValueAnimator scales the panel while the view exists and is cancelled in onDestroyView.
 * The dialog is built with a GetProductPresenter and returns false from isDialogCancelable.
 */
package vchat.video.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import vchat.common.manager.LocalH5Provider;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.video.R;
import vchat.video.contract.GetProductContract;
import vchat.video.presenter.GetProductPresenter;

public class VipVideoMatchDialog extends CenterFragmentDialog<GetProductPresenter> implements GetProductContract.View {

  private boolean vipOnly;
  private VipVideoMatchDialog.MatchListener listener;
  private ValueAnimator subscribeAnimator;

  public VipVideoMatchDialog(boolean vipOnly, VipVideoMatchDialog.MatchListener listener) {
    this.vipOnly = vipOnly;
    this.listener = listener;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.vip_video_match_dialog, null);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ConstraintLayout subscribeVipLayout = view.findViewById(R.id.cl_subscribe_vip);
    AppCompatTextView vipChargeView = view.findViewById(R.id.vip_charge);
    TextView goView = view.findViewById(R.id.tv_go);

    // Only one of the two entry points is made visible here; the other keeps the visibility given
    // in the layout.
    if (vipOnly) {
      goView.setVisibility(View.VISIBLE);
    } else {
      subscribeVipLayout.setVisibility(View.VISIBLE);
    }
    view.findViewById(R.id.iv_close).setOnClickListener(view1 -> dismiss());


    subscribeVipLayout.setOnClickListener(view1 -> {
      LocalH5Provider.getInstance()
          .openVip(getContext(), getString(vchat.common.R.string.vip_center), "?from=23");
      dismiss();
    });

    goView.setOnClickListener(view1 -> {
      if (listener != null) {
        listener.onGoClicked();
      }
      dismiss();
    });

    // The animated float runs from 1 down to 0.8. Each update applies it to both the X and Y scale
    // of the subscribe panel, so at the low end the panel is 80% of its size.
    ValueAnimator  animator = ObjectAnimator.ofFloat(1f, 0.8f);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        animation.setDuration(300);
        animation.setRepeatCount(-1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        if(animation.getAnimatedValue() instanceof Float && subscribeVipLayout != null) {
          subscribeVipLayout.setScaleX((Float)animation.getAnimatedValue());
          subscribeVipLayout.setScaleY((Float)animation.getAnimatedValue());
        }
      }
    });
    animator.start();
    subscribeAnimator = animator;
  }

  @Override
  public void onDestroyView() {
    // The animator is cancelled before super so it stops updating the panel once the dialog's view
    // is torn down. The field is cleared to drop the reference.
    if (subscribeAnimator != null) {
      subscribeAnimator.cancel();
      subscribeAnimator = null;
    }
    super.onDestroyView();
  }


  @Override
  protected GetProductPresenter createPresenter() {
    return new GetProductPresenter();
  }


  @Override
  protected boolean isDialogCancelable() {
    return false;
  }


  public interface MatchListener {

    void onGoClicked();

  }

}
