/*
 * ButterKnife binding for AddFriendView. The constructor finds tv_addfriend_desc and
 * btn_addfriend, assigns them to the target's fields and routes button clicks to onViewClicked
 * through a debouncing listener. unbind nulls those fields and removes the listener, and it can
 * run only once.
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

public class AddFriendView_ViewBinding implements Unbinder {
  private AddFriendView target;

  private View viewBtnAddfriend;

  @UiThread
  public AddFriendView_ViewBinding(final AddFriendView target, View source) {
    this.target = target;

    View view;
    target.tvAddfriendDesc = Utils.findRequiredViewAsType(source, R.id.tv_addfriend_desc, "field 'tvAddfriendDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_addfriend, "field 'btnAddfriend' and method 'onViewClicked'");
    target.btnAddfriend = Utils.castView(view, R.id.btn_addfriend, "field 'btnAddfriend'", TextView.class);
    // Kept so that unbind can remove the click listener later.
    viewBtnAddfriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddFriendView target = this.target;
    // A null target means unbind has already run, so a second call fails here instead of working
    // on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAddfriendDesc = null;
    target.btnAddfriend = null;

    viewBtnAddfriend.setOnClickListener(null);
    viewBtnAddfriend = null;
  }
}
