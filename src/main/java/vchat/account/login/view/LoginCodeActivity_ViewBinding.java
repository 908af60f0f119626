/*
 * Binds LoginCodeActivity's layout views into its fields and routes clicks on the resend row to
 * the activity's onViewClicked; unbind reverses this. The constructor looks up every view with
 * Utils, which throws when an id is missing or the view has the wrong type. It keeps the resend
 * row so unbind can later detach its listener. unbind may run once: it clears the target first, so
 * a second call throws.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brinotia.deercommon.ui.FaceToolbar;

import vchat.account.R;
import vchat.common.widget.IdentifyingCodeView;

public class LoginCodeActivity_ViewBinding implements Unbinder {
  private LoginCodeActivity target;

  /**
   * Held only so unbind can remove the click listener it installs.
   */
  private View llResendView;

  @UiThread
  public LoginCodeActivity_ViewBinding(final LoginCodeActivity target, View source) {
    this.target = target;

    View view;
    target.mIcv = Utils.findRequiredViewAsType(source, R.id.icv, "field 'mIcv'", IdentifyingCodeView.class);
    target.mTvResend = Utils.findRequiredViewAsType(source, R.id.tv_resend, "field 'mTvResend'", TextView.class);
    // One lookup serves both the field and the listener, so the error text names both if the id is
    // missing.
    view = Utils.findRequiredView(source, R.id.ll_resend, "field 'mLlResend' and method 'onViewClicked'");
    target.mLlResend = Utils.castView(view, R.id.ll_resend, "field 'mLlResend'", LinearLayout.class);
    llResendView = view;
    // The debouncing wrapper keeps quick repeat taps from each reaching onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.sentMobile = Utils.findRequiredViewAsType(source, R.id.sent_mobile, "field 'sentMobile'", TextView.class);
    target.faceToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'faceToolbar'", FaceToolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at the check above.
    this.target = null;

    target.mIcv = null;
    target.mTvResend = null;
    target.mLlResend = null;
    target.sentMobile = null;
    target.faceToolbar = null;

    // Detaching the listener drops the anonymous class's reference to the activity.
    llResendView.setOnClickListener(null);
    llResendView = null;
  }
}
