/*
 * Uses ButterKnife to bind ItemChargeBtn's FaceImageView (R.id.firstpay_gif) and time TextView,
 * failing at once if either view is missing or has the wrong type. unbind nulls both fields and
 * can run only once.
 */
package vchat.faceme.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kevin.core.imageloader.FaceImageView;

import vchat.faceme.R;

public class ItemChargeBtn_ViewBinding implements Unbinder {
  private ItemChargeBtn target;

  @UiThread
  public ItemChargeBtn_ViewBinding(ItemChargeBtn target) {
    // The widget is its own root, so its child views are looked up inside itself.
    this(target, target);
  }

  @UiThread
  public ItemChargeBtn_ViewBinding(ItemChargeBtn target, View source) {
    this.target = target;

    target.faceImageView = Utils.findRequiredViewAsType(source, R.id.firstpay_gif, "field 'faceImageView'", FaceImageView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemChargeBtn target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.faceImageView = null;
    target.time = null;
  }
}
