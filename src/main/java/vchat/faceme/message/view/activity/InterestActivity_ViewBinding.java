/*
 * Connects InterestActivity's flow layout and done button to the views under source, and routes
 * done clicks to onViewClicked. The clicked view is kept in viewDone so unbind can detach its
 * listener. unbind clears every reference and may run only once.
 */
package vchat.faceme.message.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.internal.FlowLayout;

import vchat.faceme.message.R;

public class InterestActivity_ViewBinding implements Unbinder {
  private InterestActivity target;

  private View viewDone;

  @UiThread
  public InterestActivity_ViewBinding(final InterestActivity target, View source) {
    this.target = target;

    View view;
    // These are required lookups: a missing view, or one of the wrong type, stops binding with an
    // error naming the field.
    target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flow_layout, "field 'flowLayout'", FlowLayout.class);
    view = Utils.findRequiredView(source, R.id.done, "field 'done' and method 'onViewClicked'");
    target.done = Utils.castView(view, R.id.done, "field 'done'", TextView.class);
    viewDone = view;
    // The debouncing listener ignores a click that follows too closely on one already being
    // handled.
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
    InterestActivity target = this.target;
    // A second unbind throws, since target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flowLayout = null;
    target.done = null;

    viewDone.setOnClickListener(null);
    viewDone = null;
  }
}
