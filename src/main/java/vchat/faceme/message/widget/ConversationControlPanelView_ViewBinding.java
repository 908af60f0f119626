/*
 * Binds the panel's child views by id into its fields and gives six of the buttons debounced click
 * listeners that all call onViewClicked; unbind undoes both. A required lookup fails with the
 * quoted field description when an id is absent from the layout. unbind may run only once.
 */
package vchat.faceme.message.widget;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vchat.faceme.message.R;

/**
 * Keeps the target and each clickable view so unbind can detach their listeners. media_layout is
 * bound as a field only; its click listener is set in initView.
 */
public class ConversationControlPanelView_ViewBinding implements Unbinder {
    private ConversationControlPanelView target;
    private View btnEmojiView;
    private View btnMoreView;
    private View btCameraView;
    private View btGiftView;
    private View btVideoCallView;
    private View btVoiceCallView;

    @UiThread
    public ConversationControlPanelView_ViewBinding(final ConversationControlPanelView target, View source) {
        this.target = target;
        target.mEditInput = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'mEditInput'", AppCompatEditText.class);
        target.btVoice = Utils.findRequiredViewAsType(source, R.id.bt_voice, "field 'btVoice'", VoiceView.class);
        View view = Utils.findRequiredView(source, R.id.btn_emoji, "field 'btnEmoji' and method 'onViewClicked'");
        target.btnEmoji = Utils.castView(view, R.id.btn_emoji, "field 'btnEmoji'", AppCompatImageView.class);
        this.btnEmojiView = view;
        // The debouncing listener ignores further clicks on bound views until it re-enables itself
        // on the main thread, so a rapid double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onViewClicked'");
        target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", AppCompatImageView.class);
        this.btnMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Plain lookups for the container and the media layout, with no listener attached.
        target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'mBottomContainer'", FrameLayout.class);
        target.mediaLayout = Utils.findRequiredViewAsType(source, R.id.media_layout, "field 'mediaLayout'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.bt_camera, "field 'btCamrea' and method 'onViewClicked'");
        target.btCamrea = Utils.castView(view, R.id.bt_camera, "field 'btCamrea'", AppCompatImageView.class);
        this.btCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_gift, "field 'bgGift' and method 'onViewClicked'");
        target.bgGift = Utils.castView(view, R.id.bt_gift, "field 'bgGift'", AppCompatImageView.class);
        this.btGiftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_video_call, "field 'btVideoCall' and method 'onViewClicked'");
        target.btVideoCall = Utils.castView(view, R.id.bt_video_call, "field 'btVideoCall'", AppCompatImageView.class);
        this.btVideoCallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_voice_call, "field 'bgVoiceCall' and method 'onViewClicked'");
        target.bgVoiceCall = Utils.castView(view, R.id.bt_voice_call, "field 'bgVoiceCall'", AppCompatImageView.class);
        this.btVoiceCallView = view;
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
        ConversationControlPanelView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mEditInput = null;
            target.btVoice = null;
            target.btnEmoji = null;
            target.btnMore = null;
            target.mBottomContainer = null;
            target.mediaLayout = null;
            target.btCamrea = null;
            target.bgGift = null;
            target.btVideoCall = null;
            target.bgVoiceCall = null;
            this.btnEmojiView.setOnClickListener(null);
            this.btnEmojiView = null;
            this.btnMoreView.setOnClickListener(null);
            this.btnMoreView = null;
            this.btCameraView.setOnClickListener(null);
            this.btCameraView = null;
            this.btGiftView.setOnClickListener(null);
            this.btGiftView = null;
            this.btVideoCallView.setOnClickListener(null);
            this.btVideoCallView = null;
            this.btVoiceCallView.setOnClickListener(null);
            this.btVoiceCallView = null;
        }
    }
}
