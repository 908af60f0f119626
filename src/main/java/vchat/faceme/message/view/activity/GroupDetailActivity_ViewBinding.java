/*
 * Binds GroupDetailActivity's views through ButterKnife. The constructor looks up each required
 * view in the given root, stores it in the activity's field, and wires the rename row and the
 * leave button to onViewClicked. unbind reverses this by clearing the fields and both click
 * listeners, and it can run only once.
 */
package vchat.faceme.message.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kevin.core.imageloader.FaceImageView;

import vchat.faceme.message.R;
import vchat.faceme.message.view.widget.ItemMembers;

public class GroupDetailActivity_ViewBinding implements Unbinder {
  private GroupDetailActivity target;

  /**
   * Kept only so that unbind can detach their click listeners.
   */
  private View deleteRemoveView;
  private View llNameView;

  @UiThread
  public GroupDetailActivity_ViewBinding(final GroupDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with a message naming the field when the layout lacks the view, so the
    // layout ids and these bindings must match.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", FaceImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.members = Utils.findRequiredViewAsType(source, R.id.members, "field 'members'", ItemMembers.class);
    target.muteImage = Utils.findRequiredViewAsType(source, R.id.mute_image, "field 'muteImage'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.delete_remove, "field 'deleteRemove' and method 'onViewClicked'");
    target.deleteRemove = Utils.castView(view, R.id.delete_remove, "field 'deleteRemove'", TextView.class);
    deleteRemoveView = view;
    // The debouncing listener drops a second tap that arrives before the first has been handled,
    // so a quick double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivEditName = Utils.findRequiredViewAsType(source, R.id.iv_edit_name, "field 'ivEditName'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_name, "field 'llName' and method 'onViewClicked'");
    target.llName = Utils.castView(view, R.id.ll_name, "field 'llName'", LinearLayout.class);
    llNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupDetailActivity target = this.target;
    // A second call throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.name = null;
    target.members = null;
    target.muteImage = null;
    target.deleteRemove = null;
    target.ivEditName = null;
    target.llName = null;

    deleteRemoveView.setOnClickListener(null);
    deleteRemoveView = null;
    llNameView.setOnClickListener(null);
    llNameView = null;
  }
}
