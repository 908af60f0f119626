/*
 * Connects FillInformationActivity's annotated fields to views in its layout by id and sends
 * clicks on the avatar and Next views to onViewClicked. The constructor fails if a view is missing
 * or has the wrong type. unbind reverses every assignment and listener, and may run only once.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brinotia.deercommon.ui.FaceToolbar;
import com.kevin.core.imageloader.FaceImageView;

import vchat.account.R;

public class FillInformationActivity_ViewBinding implements Unbinder {
  private FillInformationActivity target;

  /**
   * The two clickable views are kept here so unbind can remove their listeners after the target's
   * fields are nulled.
   */
  private View avatarView;

  private View nextView;

  @UiThread
  public FillInformationActivity_ViewBinding(FillInformationActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaceToolbar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onViewClicked'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", FaceImageView.class);
    avatarView = view;
    // The debouncing listener ignores a click that follows another too closely, so a double tap
    // calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onViewClicked'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mEtNickname = Utils.findRequiredViewAsType(source, R.id.name, "field 'mEtNickname'", EditText.class);
    target.iv_camera_mask = Utils.findRequiredViewAsType(source, R.id.iv_camera_mask, "field 'iv_camera_mask'", AppCompatImageView.class);
    target.iv_clear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'iv_clear'", AppCompatImageView.class);
    target.mEditTextLayout = Utils.findRequiredViewAsType(source, R.id.edittext_layout, "field 'mEditTextLayout'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FillInformationActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.avatar = null;
    target.next = null;
    target.mEtNickname = null;
    target.iv_camera_mask = null;
    target.iv_clear = null;
    target.mEditTextLayout = null;

    // Detaching the listeners stops the views from holding this binding and, through it, the
    // activity.
    avatarView.setOnClickListener(null);
    avatarView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
