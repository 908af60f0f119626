/*
 * ButterKnife binding for ItemMembers. The constructor finds recycler_view and more in the source
 * view, assigns them to the target's fields and routes clicks on more to onViewClicked through a
 * debouncing listener. unbind clears all of this and works only once; a second call throws
 * IllegalStateException.
 */
package vchat.faceme.message.view.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vchat.faceme.message.R;

public class ItemMembers_ViewBinding implements Unbinder {
  private ItemMembers target;

  private View viewMore;

  @UiThread
  public ItemMembers_ViewBinding(final ItemMembers target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'onViewClicked'");
    target.more = Utils.castView(view, R.id.more, "field 'more'", TextView.class);
    // Kept so that unbind can remove the click listener from this view.
    viewMore = view;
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
    ItemMembers target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.more = null;

    viewMore.setOnClickListener(null);
    viewMore = null;
  }
}
