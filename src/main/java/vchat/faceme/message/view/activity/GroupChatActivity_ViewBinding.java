/*
 * Binds three fields of GroupChatActivity and sends clicks on the create-group and recommend-group
 * views to its onViewClicked. Both clicks reach the same method with the clicked view, so that
 * method must tell them apart by the view's id. The binding keeps the two clicked views so that
 * unbind can take their listeners off again.
 */
package vchat.faceme.message.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vchat.common.widget.UnreadTextView;
import vchat.faceme.message.R;

public class GroupChatActivity_ViewBinding implements Unbinder {
  private GroupChatActivity target;

  /**
   * Held only so unbind can remove its listener.
   */
  private View viewCreateGroup;

  private View viewRecommendGroup;

  @UiThread
  public GroupChatActivity_ViewBinding(final GroupChatActivity target, View source) {
    this.target = target;

    // Reused for each clickable view in turn.
    View view;
    target.unreadTextView = Utils.findRequiredViewAsType(source, R.id.unread_msg, "field 'unreadTextView'", UnreadTextView.class);
    target.myGroupRecycler = Utils.findRequiredViewAsType(source, R.id.my_group_recycler, "field 'myGroupRecycler'", RecyclerView.class);
    target.tvMyGroup = Utils.findRequiredViewAsType(source, R.id.tv_my_group, "field 'tvMyGroup'", TextView.class);
    view = Utils.findRequiredView(source, R.id.create_group, "method 'onViewClicked'");
    viewCreateGroup = view;
    // The debouncing listener drops clicks that arrive before the previous one is handled, so a
    // quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.recommend_group, "method 'onViewClicked'");
    viewRecommendGroup = view;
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
    GroupChatActivity target = this.target;
    // target is cleared first, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unreadTextView = null;
    target.myGroupRecycler = null;
    target.tvMyGroup = null;

    // The listeners reach the activity through target, so removing them stops the views from
    // holding on to it.
    viewCreateGroup.setOnClickListener(null);
    viewCreateGroup = null;
    viewRecommendGroup.setOnClickListener(null);
    viewRecommendGroup = null;
  }
}
