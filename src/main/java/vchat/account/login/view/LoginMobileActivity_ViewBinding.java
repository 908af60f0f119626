/*
 * Binds LoginMobileActivity's layout views into its fields and routes clicks on the clear icon and
 * the district row to the activity's onViewClicked. Every lookup throws when an id is missing or
 * the view has the wrong type. unbind nulls the fields and detaches both listeners, and it throws
 * if called a second time.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brinotia.deercommon.ui.FaceToolbar;

import vchat.account.R;

public class LoginMobileActivity_ViewBinding implements Unbinder {
  private LoginMobileActivity target;

  /**
   * Both click sources are held only so unbind can detach their listeners.
   */
  private View cleanView;

  private View llDistrictView;

  @UiThread
  public LoginMobileActivity_ViewBinding(final LoginMobileActivity target, View source) {
    this.target = target;

    View view;
    target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mEtMobile'", EditText.class);
    target.mTvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'mTvNext'", TextView.class);
    target.mTvDistrict = Utils.findRequiredViewAsType(source, R.id.tv_district, "field 'mTvDistrict'", TextView.class);
    // One lookup feeds both the field and the listener, so an error names both of them.
    view = Utils.findRequiredView(source, R.id.clean, "field 'clean' and method 'onViewClicked'");
    target.clean = Utils.castView(view, R.id.clean, "field 'clean'", ImageView.class);
    cleanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This is bound as a plain View with no type check; the activity later casts its layout params
    // to LinearLayout params.
    target.mBottomView = Utils.findRequiredView(source, R.id.tv_next_layout, "field 'mBottomView'");
    target.faceToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'faceToolbar'", FaceToolbar.class);
    // The district row has no field, only a listener, so its error text names just the method.
    view = Utils.findRequiredView(source, R.id.ll_district, "method 'onViewClicked'");
    llDistrictView = view;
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
    LoginMobileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind fail at the check above.
    this.target = null;

    target.mEtMobile = null;
    target.mTvNext = null;
    target.mTvDistrict = null;
    target.clean = null;
    target.mBottomView = null;
    target.faceToolbar = null;

    // Detaching the listeners drops the anonymous classes' references to the activity.
    cleanView.setOnClickListener(null);
    cleanView = null;
    llDistrictView.setOnClickListener(null);
    llDistrictView = null;
  }
}
