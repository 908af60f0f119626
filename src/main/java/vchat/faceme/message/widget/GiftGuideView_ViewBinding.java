/*
 * ButterKnife binding for GiftGuideView. It finds the guide's list and its constraint layout by id
 * and stores them in mRecyclerView and mCl; unbind nulls them. The one-argument form uses the view
 * itself as the root.
 */
package vchat.faceme.message.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vchat.faceme.message.R;

public class GiftGuideView_ViewBinding implements Unbinder {
  private GiftGuideView target;

  @UiThread
  public GiftGuideView_ViewBinding(GiftGuideView target) {
    this(target, target);
  }

  @UiThread
  public GiftGuideView_ViewBinding(GiftGuideView target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mCl = Utils.findRequiredViewAsType(source, R.id.cl, "field 'mCl'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftGuideView target = this.target;
    // A second unbind throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mCl = null;
  }
}
