/*
 * Binds MeRecordEditActivity's twelve view fields to views found under source, and sends clicks on
 * seven of them to handleOnClicked. The seven clickable views are also held in this object's own
 * fields so unbind can remove their listeners. unbind then clears every bound field of the target
 * and may be called only once.
 */
package vchat.faceme.message.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

import vchat.faceme.message.R;
import vchat.faceme.message.view.widget.FaceEditText;
import vchat.faceme.message.view.widget.FaceTextView;

public class MeRecordEditActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which marks the binding as cleared.
   */
  private MeRecordEditActivity target;

  /**
   * Holds the down view only so unbind can detach its click listener; the other view fields below
   * serve the same purpose for their views.
   */
  private View viewDown;

  private View viewNormal;

  private View viewHori;

  private View viewVert;

  private View viewLight;

  private View viewBack;

  private View viewSend;

  @UiThread
  public MeRecordEditActivity_ViewBinding(final MeRecordEditActivity target, View source) {
    this.target = target;

    View view;
    // Views without a click handler are looked up with a type check only. A missing view or a
    // wrong type fails binding with a message naming the field.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", InnoMediaVideoView.class);
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.me_record_edit_txt, "field 'mEditView'", FaceEditText.class);
    // Each clickable view is looked up, stored in the target, kept here and given a listener.
    // Down, back and send are plain Views, so they need no cast.
    view = Utils.findRequiredView(source, R.id.me_record_down, "field 'mDownView' and method 'handleOnClicked'");
    target.mDownView = view;
    viewDown = view;
    // Each listener debounces, ignoring a click that comes too soon after one already being
    // handled. It forwards the clicked view so the shared handler can tell the buttons apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleOnClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_record_normal_view, "field 'mNormalView' and method 'handleOnClicked'");
    // The view is cast after lookup, and a view of another type fails with an error naming
    // mNormalView.
    target.mNormalView = Utils.castView(view, R.id.me_record_normal_view, "field 'mNormalView'", FaceTextView.class);
    viewNormal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleOnClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_record_hori_view, "field 'mHoriView' and method 'handleOnClicked'");
    target.mHoriView = Utils.castView(view, R.id.me_record_hori_view, "field 'mHoriView'", ImageView.class);
    viewHori = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleOnClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_record_vert_view, "field 'mVertView' and method 'handleOnClicked'");
    target.mVertView = Utils.castView(view, R.id.me_record_vert_view, "field 'mVertView'", ImageView.class);
    viewVert = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleOnClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_record_light_view, "field 'mLightView' and method 'handleOnClicked'");
    target.mLightView = Utils.castView(view, R.id.me_record_light_view, "field 'mLightView'", FaceTextView.class);
    viewLight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleOnClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_record_edit_back, "field 'mBackView' and method 'handleOnClicked'");
    target.mBackView = view;
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleOnClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_record_edit_send, "field 'mSendView' and method 'handleOnClicked'");
    target.mSendView = view;
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleOnClicked(v);
      }
    });
    // The toolbar, scroll view and placeholder take no clicks here, so unbind has no listener to
    // remove from them.
    target.mToolBarView = Utils.findRequiredView(source, R.id.me_record_edit_tool_bar, "field 'mToolBarView'");
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.me_record_content_view, "field 'mContentView'", ScrollView.class);
    target.editBottomView = Utils.findRequiredView(source, R.id.edit_bottom_view, "field 'editBottomView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MeRecordEditActivity target = this.target;
    // Calling unbind twice throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all twelve bound fields in the activity.
    target.mVideoView = null;
    target.mEditView = null;
    target.mDownView = null;
    target.mNormalView = null;
    target.mHoriView = null;
    target.mVertView = null;
    target.mLightView = null;
    target.mBackView = null;
    target.mSendView = null;
    target.mToolBarView = null;
    target.mContentView = null;
    target.editBottomView = null;

    // Each clickable view loses its listener, so a late click cannot call into the unbound
    // activity, and the reference held here is dropped.
    viewDown.setOnClickListener(null);
    viewDown = null;
    viewNormal.setOnClickListener(null);
    viewNormal = null;
    viewHori.setOnClickListener(null);
    viewHori = null;
    viewVert.setOnClickListener(null);
    viewVert = null;
    viewLight.setOnClickListener(null);
    viewLight = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
