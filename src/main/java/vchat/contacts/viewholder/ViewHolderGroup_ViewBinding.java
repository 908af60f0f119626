/*
 * Fills the five view fields of a ViewHolderGroup from its item view and clears them again. The
 * constructor looks up each id in source and casts it to the field's type. unbind nulls the fields
 * and the stored target, so it can run once per binding.
 */
package vchat.contacts.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kevin.core.imageloader.FaceImageView;

import vchat.contacts.R;

/**
 * Binds the views of ViewHolderGroup (ButterKnife's generated form).
 */
public class ViewHolderGroup_ViewBinding implements Unbinder {
  private ViewHolderGroup target;

  @UiThread
  public ViewHolderGroup_ViewBinding(ViewHolderGroup target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and its
    // message quotes the field name given here.
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.ivHead, "field 'ivHead'", FaceImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tvRemark, "field 'tvRemark'", TextView.class);
    target.containerContact = Utils.findRequiredViewAsType(source, R.id.containerContact, "field 'containerContact'", ConstraintLayout.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewHolderGroup target = this.target;
    // A second unbind fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHead = null;
    target.tvName = null;
    target.tvRemark = null;
    target.containerContact = null;
    target.ivSelect = null;
  }
}
