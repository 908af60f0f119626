/*
 * Puts three views of ChatAlbumActivity into its fields by id and clears them again on unbind.
 * Each unbind must follow exactly one binding.
 */
package vchat.faceme.message.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vchat.faceme.message.R;

public class ChatAlbumActivity_ViewBinding implements Unbinder {
  private ChatAlbumActivity target;

  @UiThread
  public ChatAlbumActivity_ViewBinding(ChatAlbumActivity target) {
    // Without a source view the whole window, through its decor view, is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatAlbumActivity_ViewBinding(ChatAlbumActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent; mNumView uses the
    // untyped lookup, so any View kind fits there.
    target.mTxtView = Utils.findRequiredViewAsType(source, R.id.common_num, "field 'mTxtView'", TextView.class);
    target.mNumView = Utils.findRequiredView(source, R.id.mRlSelImage, "field 'mNumView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatAlbumActivity target = this.target;
    // target is cleared first, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtView = null;
    target.mNumView = null;
    target.mRecyclerView = null;
  }
}
