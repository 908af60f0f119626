/*
 * Connects the views of a call-screen layout to FaceVideoActivity. The constructor finds each view
 * by id in source, casts it to the field's type and stores it on the target. The tappable views
 * also get a click listener that forwards to target.onViewClicked. Each view that carries a
 * listener is also kept in this object's own fields, so unbind can detach those listeners later.
 * The constructor runs on the UI thread before the activity uses its view fields. unbind may be
 * called only once: a second call throws, because target is already null.
 */
package vchat.video.view;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.widget.ImageDotView;
import vchat.video.R;

public class FaceVideoActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private FaceVideoActivity target;

  /**
   * Views that carry a click listener, kept here only so unbind can remove those listeners;
   * acceptWithAudioView, refuseView and acceptView have no matching activity field, so these
   * fields are their only references here.
   */
  private View bigVideoContainerView;

  private View smallVideoContainerView;

  private View muteView;

  private View switchCameraView;

  private View endCallView;

  private View muteLocalVideoStreamView;

  private View changeLayoutView;

  private View soundView;

  private View buttonLayoutView;

  private View toMessageLayoutView;

  private View acceptWithAudioView;

  private View refuseView;

  private View acceptView;

  /**
   * Each findRequiredView call throws an exception whose message includes the description string
   * when the id is absent from source, so the layout must contain every one of these ids; lookups
   * run in this order, and the first missing id stops binding with the later fields left unset.
   */
  @UiThread
  public FaceVideoActivity_ViewBinding(FaceVideoActivity target, View source) {
    this.target = target;

    // One local is reused for every clickable view, because each such view is copied into its own
    // field before the next lookup overwrites it.
    View view;
    view = Utils.findRequiredView(source, R.id.big_video_view_container, "field 'remoteVideoViewContainer' and method 'onViewClicked'");
    // castView checks the found view against the given class and fails with the field description
    // if the layout declares a different type.
    target.remoteVideoViewContainer = Utils.castView(view, R.id.big_video_view_container, "field 'remoteVideoViewContainer'", FrameLayout.class);
    bigVideoContainerView = view;
    // DebouncingOnClickListener ignores further clicks, on this or any other debounced view, until
    // a runnable it posts after the first click has run on the main thread, so a quick double tap
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener in this constructor calls the same onViewClicked, so the activity has to
        // tell the buttons apart from the v it receives.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.small_video_view_container, "field 'localVideoViewContainer' and method 'onViewClicked'");
    target.localVideoViewContainer = Utils.castView(view, R.id.small_video_view_container, "field 'localVideoViewContainer'", FrameLayout.class);
    smallVideoContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // ivMute, ivMuteLocalVideoStream and ivSound are cast to the common ImageDotView widget, while
    // the other icon buttons are AppCompatImageView.
    view = Utils.findRequiredView(source, R.id.iv_mute, "field 'ivMute' and method 'onViewClicked'");
    target.ivMute = Utils.castView(view, R.id.iv_mute, "field 'ivMute'", ImageDotView.class);
    muteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_switch_camera, "field 'ivSwitchCamera' and method 'onViewClicked'");
    target.ivSwitchCamera = Utils.castView(view, R.id.iv_switch_camera, "field 'ivSwitchCamera'", AppCompatImageView.class);
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_end_call, "field 'ivEndCall' and method 'onViewClicked'");
    target.ivEndCall = Utils.castView(view, R.id.iv_end_call, "field 'ivEndCall'", AppCompatImageView.class);
    endCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mute_local_video_stream, "field 'ivMuteLocalVideoStream' and method 'onViewClicked'");
    target.ivMuteLocalVideoStream = Utils.castView(view, R.id.iv_mute_local_video_stream, "field 'ivMuteLocalVideoStream'", ImageDotView.class);
    muteLocalVideoStreamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // ivAvatar gets no listener, so findRequiredViewAsType does the lookup and the cast in one
    // step, and nothing about it is kept for unbind.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", FaceImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_change_layout, "field 'ivChangeLayout' and method 'onViewClicked'");
    target.ivChangeLayout = Utils.castView(view, R.id.iv_change_layout, "field 'ivChangeLayout'", AppCompatImageView.class);
    changeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvSwitchCamera = Utils.findRequiredViewAsType(source, R.id.tv_switch_camera, "field 'tvSwitchCamera'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_sound, "field 'ivSound' and method 'onViewClicked'");
    target.ivSound = Utils.castView(view, R.id.iv_sound, "field 'ivSound'", ImageDotView.class);
    soundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The views from here to layoutHideWhenVideo are display-only: they are bound to the activity
    // but get no listener, so unbind only nulls their fields.
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvRemoteName = Utils.findRequiredViewAsType(source, R.id.tv_remote_name, "field 'tvRemoteName'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.rlCallBefore = Utils.findRequiredViewAsType(source, R.id.rl_call_before, "field 'rlCallBefore'", RelativeLayout.class);
    target.clRefuseAccept = Utils.findRequiredViewAsType(source, R.id.cl_refuse_accept, "field 'clRefuseAccept'", ConstraintLayout.class);
    target.clBetweenCalling = Utils.findRequiredViewAsType(source, R.id.cl_between_calling, "field 'clBetweenCalling'", ConstraintLayout.class);
    target.layoutFaceUnity = Utils.findRequiredViewAsType(source, R.id.layout_face_unity, "field 'layoutFaceUnity'", ConstraintLayout.class);
    target.rlUserInfo = Utils.findRequiredViewAsType(source, R.id.rl_user_info, "field 'rlUserInfo'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.chrTime = Utils.findRequiredViewAsType(source, R.id.chr_time, "field 'chrTime'", Chronometer.class);
    target.layoutHideWhenFaceUp = Utils.findRequiredViewAsType(source, R.id.cl_hide_when_face_up, "field 'layoutHideWhenFaceUp'", ConstraintLayout.class);
    target.audioCall = Utils.findRequiredViewAsType(source, R.id.tv_audio_call, "field 'audioCall'", TextView.class);
    target.videoCall = Utils.findRequiredViewAsType(source, R.id.ll_video_call, "field 'videoCall'", LinearLayout.class);
    target.layoutHideWhenVideo = Utils.findRequiredViewAsType(source, R.id.cl_hide_when_video, "field 'layoutHideWhenVideo'", ConstraintLayout.class);
    target.layoutShare = Utils.findRequiredViewAsType(source, R.id.layout_share, "field 'layoutShare'", FrameLayout.class);
    // layoutShadow and clickLayout stay plain View fields, so no type is checked for them.
    target.layoutShadow = Utils.findRequiredView(source, R.id.shadow_layout, "field 'layoutShadow'");
    view = Utils.findRequiredView(source, R.id.button_layout, "field 'buttonLayout' and method 'onViewClicked'");
    // buttonLayout must be a TouchRelativeLayout from this package; it is both bound and
    // clickable.
    target.buttonLayout = Utils.castView(view, R.id.button_layout, "field 'buttonLayout'", TouchRelativeLayout.class);
    buttonLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.clickLayout = Utils.findRequiredView(source, R.id.click_layout, "field 'clickLayout'");
    view = Utils.findRequiredView(source, R.id.tv_to_message_layout, "field 'toSendMessage' and method 'onViewClicked'");
    target.toSendMessage = Utils.castView(view, R.id.tv_to_message_layout, "field 'toSendMessage'", FrameLayout.class);
    toMessageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These three buttons are bound for clicks only: no activity field receives them, so this
    // object reaches each view only through the field set here.
    view = Utils.findRequiredView(source, R.id.iv_accept_with_audio, "method 'onViewClicked'");
    acceptWithAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_refuse, "method 'onViewClicked'");
    refuseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_accept, "method 'onViewClicked'");
    acceptView = view;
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
    // Read into a local so the field can be cleared first; a second unbind then finds null and
    // throws instead of touching the views again.
    FaceVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the bound views.
    target.remoteVideoViewContainer = null;
    target.localVideoViewContainer = null;
    target.ivMute = null;
    target.ivSwitchCamera = null;
    target.ivEndCall = null;
    target.ivMuteLocalVideoStream = null;
    target.ivAvatar = null;
    target.ivChangeLayout = null;
    target.tvSwitchCamera = null;
    target.ivSound = null;
    target.tvUserName = null;
    target.tvRemoteName = null;
    target.tvTips = null;
    target.rlCallBefore = null;
    target.clRefuseAccept = null;
    target.clBetweenCalling = null;
    target.layoutFaceUnity = null;
    target.rlUserInfo = null;
    target.tvTitle = null;
    target.chrTime = null;
    target.layoutHideWhenFaceUp = null;
    target.audioCall = null;
    target.videoCall = null;
    target.layoutHideWhenVideo = null;
    target.layoutShare = null;
    target.layoutShadow = null;
    target.buttonLayout = null;
    target.clickLayout = null;
    target.toSendMessage = null;

    // The anonymous listeners capture target, so while a view still holds one it keeps the
    // activity reachable; removing each listener and dropping the stored view breaks that link.
    bigVideoContainerView.setOnClickListener(null);
    bigVideoContainerView = null;
    smallVideoContainerView.setOnClickListener(null);
    smallVideoContainerView = null;
    muteView.setOnClickListener(null);
    muteView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    endCallView.setOnClickListener(null);
    endCallView = null;
    muteLocalVideoStreamView.setOnClickListener(null);
    muteLocalVideoStreamView = null;
    changeLayoutView.setOnClickListener(null);
    changeLayoutView = null;
    soundView.setOnClickListener(null);
    soundView = null;
    buttonLayoutView.setOnClickListener(null);
    buttonLayoutView = null;
    toMessageLayoutView.setOnClickListener(null);
    toMessageLayoutView = null;
    acceptWithAudioView.setOnClickListener(null);
    acceptWithAudioView = null;
    refuseView.setOnClickListener(null);
    refuseView = null;
    acceptView.setOnClickListener(null);
    acceptView = null;
  }
}
