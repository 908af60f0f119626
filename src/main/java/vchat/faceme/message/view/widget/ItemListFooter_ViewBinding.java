/*
 * ButterKnife binding for ItemListFooter. The constructor looks up the footer's two lists and its
 * friend and group layouts by id and stores them in the target's fields; unbind clears them again.
 * The one-argument constructor searches the target itself as the view root.
 */
package vchat.faceme.message.view.widget;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vchat.faceme.message.R;

public class ItemListFooter_ViewBinding implements Unbinder {
  private ItemListFooter target;

  @UiThread
  public ItemListFooter_ViewBinding(ItemListFooter target) {
    this(target, target);
  }

  @UiThread
  public ItemListFooter_ViewBinding(ItemListFooter target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view has another type,
    // naming the field in the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.footer_friend_list, "field 'recyclerView'", RecyclerView.class);
    target.recommendRecycler = Utils.findRequiredViewAsType(source, R.id.footer_recommend_list, "field 'recommendRecycler'", RecyclerView.class);
    target.layoutFriend = Utils.findRequiredViewAsType(source, R.id.layout_friend, "field 'layoutFriend'", LinearLayout.class);
    target.layoutGroup = Utils.findRequiredViewAsType(source, R.id.layout_group, "field 'layoutGroup'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemListFooter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.recommendRecycler = null;
    target.layoutFriend = null;
    target.layoutGroup = null;
  }
}
