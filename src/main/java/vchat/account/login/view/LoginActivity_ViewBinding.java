/*
 * Wires LoginActivity to its layout. The constructor looks up four views by id and attaches a
 * click listener to five buttons, each forwarding to onViewClicked. unbind reverses this exactly
 * once, clearing the activity's view fields and removing every listener.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sdk.android.innoplayer.playercore.view.InnoVideoView;

import vchat.account.R;
import vchat.account.login.view.widget.LoginRecommendView;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks bindings that have already been released.
   */
  private LoginActivity target;

  /**
   * Each clickable view is held only so unbind can remove its listener.
   */
  private View facebookView;

  private View googleView;

  private View phoneView;

  private View privacyPolicyView;

  private View agreementView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or has another type, so a
    // layout that drops one of these ids fails when the binding is built.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", InnoVideoView.class);
    target.checkProtocl = Utils.findRequiredViewAsType(source, R.id.check_protocol, "field 'checkProtocl'", CheckBox.class);
    target.recommendView = Utils.findRequiredViewAsType(source, R.id.login_remmend_view, "field 'recommendView'", LoginRecommendView.class);
    target.loginLayout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'loginLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.facebook, "method 'onViewClicked'");
    facebookView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has moved past the
    // first one, so a quick double tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.google, "method 'onViewClicked'");
    googleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.phone, "method 'onViewClicked'");
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy_policy, "method 'onViewClicked'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_agreement, "method 'onViewClicked'");
    agreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call to unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.checkProtocl = null;
    target.recommendView = null;
    target.loginLayout = null;

    facebookView.setOnClickListener(null);
    facebookView = null;
    googleView.setOnClickListener(null);
    googleView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    agreementView.setOnClickListener(null);
    agreementView = null;
  }
}
