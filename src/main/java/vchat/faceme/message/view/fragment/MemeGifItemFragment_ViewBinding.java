/*
 * Puts MemeGifItemFragment's list, empty view and refresh layout into its fields by id and clears
 * them all on unbind. Each lookup throws an exception naming the field when its id is absent or of
 * the wrong type.
 */
package vchat.faceme.message.view.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brinotia.deercommon.ui.EmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import vchat.faceme.message.R;

public class MemeGifItemFragment_ViewBinding implements Unbinder {
  private MemeGifItemFragment target;

  @UiThread
  public MemeGifItemFragment_ViewBinding(MemeGifItemFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.meme_gif_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.metric_gif_empty, "field 'mEmptyView'", EmptyView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.meme_gif_refresh, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemeGifItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind throws here instead of clearing again.
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mRefreshLayout = null;
  }
}
