/*
 * Binds ChattingTagActivity's title bar and list fields to their layout views by id, and clears
 * them again on unbind. The constructor that takes only the activity searches from the window's
 * decor view.
 */
package vchat.account.login.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vchat.account.R;
import vchat.common.widget.ContactTitleBar;

public class ChattingTagActivity_ViewBinding implements Unbinder {
  private ChattingTagActivity target;

  @UiThread
  public ChattingTagActivity_ViewBinding(ChattingTagActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChattingTagActivity_ViewBinding(ChattingTagActivity target, View source) {
    this.target = target;

    // Each required lookup names its field in the quoted string, which ButterKnife uses in its
    // error when the id is missing or the view has another type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", ContactTitleBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChattingTagActivity target = this.target;
    // The first unbind nulls target, so any later call throws here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recyclerView = null;
  }
}
