/*
 * Binds voice-message rows in a conversation list and plays their clips through the shared
 * VoicePlayerUtil singleton. convert fetches the AudioManager, then bindContent shows the received
 * or sent side, sets its spacing text and wires its click handlers. A tap goes through
 * markReadAndPlay, which marks the message read and then either stops the clip already playing
 * from the same path or calls playMessage. playMessage finds a local file or downloads one, and
 * playVoice plays it; when the clip ends, playVoice moves on to the next unread received voice
 * message. playingPosition and playingView track the one row whose Lottie icon is animating.
 */
package vchat.faceme.message.provider;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imlib.model.MessageContent;

import java.io.File;

import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.im.MessageFileDownloadManager;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.util.SavePathUtils;
import vchat.common.util.TimeFormatUtil;
import vchat.common.util.VoicePlayerUtil;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

/*
* 语音消息的内容
* */
public class VoiceItemProvider extends BaseMessageItemProvider {
    /**
     * Animation view of the row currently shown as playing; it is reset when another row takes
     * over or when playback ends.
     */
    LottieAnimationView playingView = null;
    /**
     * Adapter position of the message being played, or -1 when none; bindContent reads it to
     * restart the animation when that row is bound again.
     */
    int playingPosition = -1;
    /**
     * Assigned on every convert call, so postDeleteEvent and useSpeakerMode depend on at least one
     * row having been bound first.
     */
    AudioManager audioManager;

    public VoiceItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
    }

    /**
     * Routes playback to the earpiece: speakerphone off, then communication mode from API 11 on
     * and in-call mode below it; the silent-play action calls it before playing.
     */
    public void postDeleteEvent() {
        audioManager.setSpeakerphoneOn(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }


    /**
     * 使用扬声器播放逻辑
     */
    public void useSpeakerMode() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    @Override
    public void convert(BaseViewHolder helper, final DisplayMessage data, int position) {
        super.convert(helper, data, position);
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        showTime(helper, data, position);
        onBindExtraViews(helper, helper.getView(R.id.ll_send), helper.getView(R.id.ll_receive), data, position);
        setItemPadding(helper, data, position);
        bindAvatar(helper, data, position);
        bindContent(helper, data, position);
        updateSendState(helper, data);
    }

    /**
     * Shows one side of the layout by direction, wires its tap and long-press handlers, and pads
     * the content text with one space per second of duration, capped at 40, so the text grows with
     * the clip length.
     */
    public void bindContent(BaseViewHolder view, DisplayMessage message, int position) {
        BaseVoiceMessageBean voiceMessage = (BaseVoiceMessageBean) message.getContent();
        final String length = TimeFormatUtil.formatDuration(voiceMessage.duration);

        // Rebinding the row marked as playing only restarts its animation, so the fresh view picks
        // up the playing animation. playingPosition stays set until the clip completes or is stopped.
        if (playingPosition == position) {
            LottieAnimationView anim = view.getView(message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE ? R.id.iv_receive_state : R.id.iv_send_state);
            // The old view is reset only when it differs, so a view bound again keeps the
            // animation that playAnimation restarts below.
            if (playingView != null && playingView != anim) {
                playingView.cancelAnimation();
                playingView.setProgress(0);
            }
            anim.playAnimation();
            playingView = anim;
        }

        if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            view.setGone(R.id.layout_receiver, true);
            view.setGone(R.id.layout_sender, false);
            // Received rows use the overload that takes the holder as its second argument.
            view.getView(R.id.ll_receive).setOnClickListener(v -> markReadAndPlay(message, view, voiceMessage, position, v));
            view.getView(R.id.ll_receive).setOnLongClickListener(v -> {
                // The page callback is notified and any playing clip is released before the menu
                // opens, so playback stops while the menu is shown.
                if (dataGet != null)
                    dataGet.onPageStart();
                VoicePlayerUtil.getInstance().release();
                selectedIds.clear();
                // selectedIds is shared state that every popup refills; the chosen index is looked
                // up in it when the action fires, and status 3 is passed on.
                selectedIds.add(playSilentText);
                selectedIds.add(deleteText);
                ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.START);
                window.show(view.getView(R.id.ll_receive), SizeUtils.dp2px(10), index ->
                        onPopupAction(selectedIds.get(index), view, message, position, 3)
                );
                // Kept so that dismissPopup can close it; the dismiss listener clears the
                // reference again.
                popupWindow = window;
                popupWindow.setOnDismissListener(() -> {
                    popupWindow = null;
                });
                return true;
            });
            TextView contentView = view.getView(R.id.tv_content_receive);
            StringBuilder divideVoice = new StringBuilder();
            // Example: a duration of 7 gives seven spaces before the formatted length, and a
            // 90-second clip stops at 40 spaces.
            for (int i = 0; i < voiceMessage.duration; i++) {
                if (i >= 40) break;
                divideVoice.append(" ");
            }
            String waveVoice = divideVoice.append(length).toString();
            contentView.setText(waveVoice);
        } else {
            view.setGone(R.id.layout_receiver, false);
            view.setGone(R.id.layout_sender, true);
            view.getView(R.id.ll_send).setOnClickListener(v -> markReadAndPlay(message, voiceMessage, view, position, v));
            view.getView(R.id.ll_send).setOnLongClickListener(v -> {
                if (dataGet != null)
                    dataGet.onPageStart();
                VoicePlayerUtil.getInstance().release();
                selectedIds.clear();
                selectedIds.add(playSilentText);
                selectedIds.add(deleteText);
                ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.END);
                window.show(view.getView(R.id.ll_send), SizeUtils.dp2px(10), index ->
                        onPopupAction(selectedIds.get(index), view, message, position, 3)
                );
                popupWindow = window;
                popupWindow.setOnDismissListener(() -> {
                    popupWindow = null;
                });
                return true;
            });
            TextView contentView = view.getView(R.id.tv_content_send);
            // This builder starts with the length text itself, so sent rows show the formatted
            // length first and the spaces after it, the reverse of received rows.
            StringBuilder divideVoice = new StringBuilder(length);
            for (int i = 0; i < voiceMessage.duration; i++) {
                if (i >= 40) break;
                divideVoice.append(" ");
            }
            // 重新发送
            view.setOnClickListener(R.id.send_state, v -> {
                // Taps on the send-state icon are ignored while offline; otherwise the message is
                // re-sent for this row.
                if (!NetworkUtils.isConnected()) {
                    return;
                }
                resend(view, message, position, null);
            });
            contentView.setText(divideVoice.toString());
        }
    }

    @Override
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    @Override
    public boolean onPopupAction(String action, BaseViewHolder helper, DisplayMessage message, int position, int status) {
        // Actions that the base class handles end here; below, only the silent-play action is
        // acted on, and every path returns true.
        if (super.onPopupAction(action, helper, message, position, status)) {
            return true;
        }
        if (action.equals(playSilentText)) {
            BaseVoiceMessageBean content = (BaseVoiceMessageBean) message.getContent();
            // 切换为听筒播放
            postDeleteEvent();

            // 无论接收还是发送都改为已读
            message.setReadTime(System.currentTimeMillis());
            message.getReceivedStatus().setRead();
            helper.setVisible(R.id.voice_unread, false);
            RongyunUtily.getInstance().setReadTime(message, System.currentTimeMillis(), null);
            RongyunUtily.getInstance().setReceivedStatus(message, null);
            // 判断播放状态，是单例所以可以这么判断
            if (VoicePlayerUtil.getInstance().getMediaPlayer() != null && VoicePlayerUtil.getInstance().getMediaPlayer().isPlaying() && VoicePlayerUtil.getInstance().getCurrentPath().equals(content.getPlayPath())) {
                // The same message is already playing, so this action stops it.
                stopPlaying(helper.getLayoutPosition(), message);
            } else {
                if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
                    playMessage(message, position);
                } else {
                    playMessage(message, position);
                }
            }
        }

        return true;
    }


    @Override
    public int layout() {
        return R.layout.message_item_message_detail_voice;
    }

    @Override
    public int viewType() {
        // View type 1 in the adapter's mapping; VoiceRemindProvider reports 5.
        return 1;
    }


    /**
     * Handler for received rows: it switches to the speaker, marks the message read both locally
     * and through RongyunUtily, hides the unread dot, then toggles playback.
     */
    public void markReadAndPlay(DisplayMessage message, BaseViewHolder view, BaseVoiceMessageBean
            voiceMessage, int position, View v) {
        useSpeakerMode();
        message.setReadTime(System.currentTimeMillis());
        message.getReceivedStatus().setRead();
        view.setVisible(R.id.voice_unread, false);
        RongyunUtily.getInstance().setReadTime(message, System.currentTimeMillis(), null);
        RongyunUtily.getInstance().setReceivedStatus(message, null);
        // 判断播放状态，是单例所以可以这么判断
        if (VoicePlayerUtil.getInstance().getMediaPlayer() != null && VoicePlayerUtil.getInstance().getMediaPlayer().isPlaying() && VoicePlayerUtil.getInstance().getCurrentPath().equals(voiceMessage.getPlayPath())) {
            stopPlaying(view.getLayoutPosition(), message);
        } else {
            playMessage(message, position);
        }
    }

    /**
     * Handler for sent rows; the content and holder parameters are swapped, which tells the two
     * overloads apart.
     */
    public void markReadAndPlay(DisplayMessage message, BaseVoiceMessageBean
            voiceMessage, BaseViewHolder view, int position, View v) {
        useSpeakerMode();
        message.getReceivedStatus().setRead();
        message.setReadTime(System.currentTimeMillis());
        RongyunUtily.getInstance().setReadTime(message, System.currentTimeMillis(), null);
        RongyunUtily.getInstance().setReceivedStatus(message, null);
        // 判断播放状态，是单例所以可以这么判断
        if (VoicePlayerUtil.getInstance().getMediaPlayer() != null && VoicePlayerUtil.getInstance().getMediaPlayer().isPlaying() && VoicePlayerUtil.getInstance().getCurrentPath().equals(voiceMessage.getPlayPath())) {
            stopPlaying(view.getLayoutPosition(), message);
        } else {
            playMessage(message, position);
        }
    }


    /**
     * Stops the clip that is playing and mutes the room audio again; state 4 resets the row's icon.
     */
    private void stopPlaying(int layoutPosition, DisplayMessage message) {
        VoicePlayerUtil.getInstance().release();
        playingPosition = -1;
        RoomManager.getInstance().muteRoomAudio();
        updatePlayingIcon(layoutPosition, message, 4);
    }

    /**
     * Start index for the auto-play scan in playVoice's completion listener; each playVoice call
     * overwrites it.
     */
    private int position;

    public void playVoice(String url, int pos) {
        position = pos;
        // Room audio is unmuted for the clip, and it is muted again by stopPlaying or when
        // auto-play finds nothing more to play.
        RoomManager.getInstance().unmuteRoomAudio();
        VoicePlayerUtil.getInstance().playFile(new File(url), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playingView != null) {
                    playingView.cancelAnimation();
                    playingView.setProgress(0);
                }
                playingPosition = -1;

                // 自动播放后面第一条未读的接收语音
                boolean unlocked = true;
                // The scan runs only while position is still inside mData, and it picks the first
                // later message that is received, has readTime 0 and carries voice content.
                if (null != mData && mData.size() - 1 >= position) {
                    for (int i = position + 1; i < mData.size(); i++) {
                        DisplayMessage msgBean = mData.get(i);
                        MessageContent content = msgBean.getContent();
                        if (msgBean.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE && msgBean.getReadTime() == 0 && content instanceof BaseVoiceMessageBean) {
                            msgBean.setReadTime(System.currentTimeMillis());
                            msgBean.getReceivedStatus().setRead();
                            RongyunUtily.getInstance().setReadTime(msgBean, System.currentTimeMillis(), null);
                            RongyunUtily.getInstance().setReceivedStatus(msgBean, null);
                            // Refreshes adapter item i + 1, one past the data index, so that row
                            // is redrawn.
                            adapter.notifyItemChanged(i + 1);
                            unlocked = false;
                            // playMessage reaches playVoice again, which installs a new listener,
                            // so the chain continues until no unread received voice message
                            // follows.
                            playMessage(msgBean, i);
                            break;
                        }
                    }
                }
                // Reached when no unread voice message followed: room audio is muted and the audio
                // mode goes back to normal.
                if (unlocked) {
                    RoomManager.getInstance().muteRoomAudio();
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        });
    }

    public void playMessage(DisplayMessage message, int position) {
        // Set before any file check, so binding the row again during a download already shows it
        // as playing.
        this.playingPosition = position;
        BaseVoiceMessageBean messageContent = (BaseVoiceMessageBean) message.getContent();

        // 直接播放本地路径
        if (messageContent.uri != null && new File(messageContent.uri.getPath()).exists()) {
            playVoice(messageContent.uri.getPath(), position);
            updatePlayingIcon(position, message, 1);
            return;
        }
        if (messageContent.getLocalPath() != null && new File(messageContent.getLocalPath().getPath()).exists()) {
            playVoice(messageContent.getLocalPath().getPath(), position);
            updatePlayingIcon(position, message, 1);
            return;
        }
        if (messageContent.getMediaUrl() == null) {
            return;
        }
        String localPath = SavePathUtils.getVoicePath(messageContent.getMediaUrl().toString(), ".acc");
        new MessageFileDownloadManager().download(messageContent.getMediaUrl().toString(),
                localPath, new MessageFileDownloadManager.IMessageDownload() {
                    @Override
                    public void onSuccess(String localUrl) {
                        // Storing the downloaded path on the content lets the next play find the
                        // file through getLocalPath and skip the download.
                        messageContent.setLocalPath(Uri.parse(localUrl));
                        playVoice(messageContent.getLocalPath().getPath(), position);
                        updatePlayingIcon(position, message, 1);
                    }

                    @Override
                    public void onProgress(int progress, int max) {
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }
                });
    }


    /**
     * 播放动画
     *
     * @param state 状态
     */
    private void updatePlayingIcon(int position, DisplayMessage message, int state) {
        // Looked up through the adapter by position; it is null when that row is not currently
        // laid out.
        LottieAnimationView playingView = null;
        if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            playingView = (LottieAnimationView) adapter.getViewByPosition(position, R.id.iv_receive_state);
        } else {
            playingView = (LottieAnimationView) adapter.getViewByPosition(position, R.id.iv_send_state);
        }

        // The previously animating view is reset whenever another view is targeted, even if the
        // new one is null and the method returns early.
        if (this.playingView != null && playingView != this.playingView) {
            this.playingView.cancelAnimation();
            this.playingView.setProgress(0);
        }
        if (playingView == null) {
            return;
        }
        this.playingView = playingView;
        if (playingView != null) {
            // States: 1 starts, 2 pauses, 3 resumes, 4 stops and rewinds to progress 0, and any
            // other value only cancels.
            switch (state) {
                case 1:
                    playingView.playAnimation();
                    break;
                case 2:
                    playingView.pauseAnimation();
                    break;
                case 3:
                    playingView.resumeAnimation();
                    break;
                case 4:
                    playingView.cancelAnimation();
                    playingView.setProgress(0);
                    break;
                default:
                    playingView.cancelAnimation();
                    break;
            }
        }
    }


}
