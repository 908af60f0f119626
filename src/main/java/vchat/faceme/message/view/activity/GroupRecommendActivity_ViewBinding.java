/*
 * Puts the RecyclerView into GroupRecommendActivity's field by id and clears it on unbind; the
 * lookup throws when the id is absent.
 */
package vchat.faceme.message.view.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vchat.faceme.message.R;

public class GroupRecommendActivity_ViewBinding implements Unbinder {
  private GroupRecommendActivity target;

  @UiThread
  public GroupRecommendActivity_ViewBinding(GroupRecommendActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupRecommendActivity target = this.target;
    // target is cleared first, so a second unbind throws here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
