/*
 * Binds ItemVip's two text views to its content and vip_charge children, searching inside the
 * ItemVip view itself, and clears them on unbind.
 */
package vchat.account.login.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vchat.account.R;

public class ItemVip_ViewBinding implements Unbinder {
  private ItemVip target;

  @UiThread
  public ItemVip_ViewBinding(ItemVip target) {
    // ItemVip is its own root view, so the search for its children starts at the target.
    this(target, target);
  }

  @UiThread
  public ItemVip_ViewBinding(ItemVip target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", AppCompatTextView.class);
    target.vipCharge = Utils.findRequiredViewAsType(source, R.id.vip_charge, "field 'vipCharge'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemVip target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind throw above.
    this.target = null;

    target.content = null;
    target.vipCharge = null;
  }
}
