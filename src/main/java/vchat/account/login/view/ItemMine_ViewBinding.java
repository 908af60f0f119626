/*
 * Fills ItemMine's four view fields from its inflated layout by id and fails on a missing or
 * mistyped view. No click listeners are set here. unbind nulls the fields and may run only once.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vchat.account.R;

public class ItemMine_ViewBinding implements Unbinder {
  private ItemMine target;

  @UiThread
  public ItemMine_ViewBinding(ItemMine target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.dot = Utils.findRequiredViewAsType(source, R.id.red_dot, "field 'dot'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemMine target = this.target;
    // A repeat unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.image = null;
    target.rootView = null;
    target.dot = null;
  }
}
