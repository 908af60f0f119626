/*
 * Binds SelectBirthdayActivity's progress bar, toolbar, birthday container and next button from
 * the source view, and sends debounced clicks on next to the no-argument onViewClicked. unbind
 * nulls those fields and removes the listener.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brinotia.deercommon.ui.FaceToolbar;

import vchat.account.R;

public class SelectBirthdayActivity_ViewBinding implements Unbinder {
  /**
   * Set until unbind; null marks the binding as cleared.
   */
  private SelectBirthdayActivity target;

  private View nextView;

  @UiThread
  public SelectBirthdayActivity_ViewBinding(final SelectBirthdayActivity target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaceToolbar.class);
    target.birthday = Utils.findRequiredViewAsType(source, R.id.birthday, "field 'birthday'", ContainerView.class);
    // The required lookup throws when the id is missing, and the text names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onViewClicked'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    nextView = view;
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
    SelectBirthdayActivity target = this.target;
    // A second unbind call throws, because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.toolbar = null;
    target.birthday = null;
    target.next = null;

    // Removing the listener stops the button from referencing the activity.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
