/*
 * Connects FillSignatureActivity's five view fields to layout ids and sends Next clicks to the
 * parameterless onViewClicked. unbind nulls the fields and removes the listener, and throws if
 * called a second time.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brinotia.deercommon.ui.FaceToolbar;

import vchat.account.R;

public class FillSignatureActivity_ViewBinding implements Unbinder {
  private FillSignatureActivity target;

  /**
   * Only Next gets a listener, so it is the only view this binding keeps for unbind.
   */
  private View nextView;

  @UiThread
  public FillSignatureActivity_ViewBinding(FillSignatureActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaceToolbar.class);
    target.signature = Utils.findRequiredViewAsType(source, R.id.signature, "field 'signature'", EditText.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onViewClicked'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    nextView = view;
    // Debounced, so a rapid double tap starts SelectBirthdayActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FillSignatureActivity target = this.target;
    // The target is cleared on the first call, so a repeat call fails here instead of touching
    // nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.toolbar = null;
    target.signature = null;
    target.number = null;
    target.next = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
