/*
 * ButterKnife binding for ExitFromGroupDialog. It stores the leave text view in the target and
 * routes taps on the cancel view to onViewClicked; unbind clears the field and the listener.
 */
package vchat.faceme.message.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vchat.faceme.message.R;

public class ExitFromGroupDialog_ViewBinding implements Unbinder {
  private ExitFromGroupDialog target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View viewCancel;

  @UiThread
  public ExitFromGroupDialog_ViewBinding(final ExitFromGroupDialog target, View source) {
    this.target = target;

    View view;
    target.leave = Utils.findRequiredViewAsType(source, R.id.leave, "field 'leave'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onViewClicked'");
    viewCancel = view;
    // DebouncingOnClickListener ignores repeated taps that come in quick succession, so
    // onViewClicked runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ExitFromGroupDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leave = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
