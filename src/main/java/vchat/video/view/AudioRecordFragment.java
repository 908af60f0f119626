/*
 * Records a voice message for one contact, then loops it back and offers a send panel that posts
 * it through the chat layer and closes the activity. Taps on the round progress button request
 * microphone and storage permission and start the recorder, or stop it. The recorder reports
 * amplitude ticks to onAmplitude and the final file to onRecordingFinished. The recording,
 * sendPanelShown and ignoreNextResult flags are shared by the click, permission and recorder
 * callbacks, and they decide which callback acts. In countdown mode a three-step countdown starts
 * recording by itself, and a denial or cancel closes the activity instead of returning to the idle
 * state.
 */
package vchat.video.view;

import android.Manifest;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

import vchat.common.audio.AudioRecorderUtils;
import vchat.common.base.view.BaseFragmentOlder;
import vchat.common.constant.Values;
import vchat.common.event.HomePageEvent;
import vchat.common.event.MessageSendSuccessEvent;
import vchat.common.event.RecordTransmitEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.helper.PermissionHelper;
import vchat.common.im.ImMessageUtily;
import vchat.common.manager.ConfigManager;
import vchat.common.util.VoicePlayerUtil;
import vchat.faceme.message.view.widget.CircleProgressBar;
import vchat.common.widget.VoiceImageView;
import vchat.video.R;
import vchat.video.utils.RxCountDown;

/**
 * Listens to its own recorder for amplitude and finish callbacks and handles clicks on the close,
 * download and send views; its EventBus subscriptions are live from onCreateView until
 * onDestroyView.
 */
public class AudioRecordFragment extends BaseFragmentOlder implements AudioRecorderUtils.OnAudioStatusUpdateListener, View.OnClickListener {

    private AppCompatImageView closeButton;
    private TextView downloadText;
    private TextView sendText;
    private AppCompatImageView sendButton;
    private TextView recordTipText;
    private VoiceImageView voiceImage;
    private CircleProgressBar progressButton;
    private AppCompatImageView cameraButton;
    private TextView timeText;
    /**
     * Empty until a long-enough recording finishes; onResume loops it only when non-empty, and
     * resetRecordState and the close button clear it.
     */
    private String audioPath = "";
    private TextView sendMessageText;
    private TextView timerText;
    /**
     * True while the send panel is up; the close button then returns to the idle recorder instead
     * of cancelling a recording.
     */
    private boolean sendPanelShown = false;
    private ConstraintLayout voiceLayout;
    private View tipsView;
    /**
     * These defaults hold only until onCreateView replaces them with the configured limits in
     * seconds; the progress total, the auto-stop threshold and the time label all derive from
     * maxSecond.
     */
    private float maxSecond = 50;
    private float minSecond = 1;
    /**
     * Time of the last MessageSendSuccessEvent, used to collapse a burst of that event into one
     * reset.
     */
    private long lastSendTime = 0;
    private boolean recording;
    /**
     * Whole seconds from the latest amplitude tick, so a tick at 12750 ms gives 12; the send click
     * multiplies it back to milliseconds, which drops the fraction.
     */
    private int elapsedSeconds;
    private AudioRecorderUtils audioRecorder;
    /**
     * Read by initViews, so setCountdownMode must be called before the view is created for the
     * countdown overlay to appear.
     */
    private boolean countdownMode = false;
    private UserBase contactUser;
    /**
     * Set when a recording is cancelled, so the next long-enough result that reaches
     * onRecordingFinished is dropped instead of opening the send panel; that method clears it
     * again, and a new permitted start also clears it.
     */
    private boolean ignoreNextResult = false;

    /**
     * A new PermissionHelper is built for each tap; the recorder starts only from the success
     * callback, so nothing is recorded until both permission groups are granted.
     */
    private void requestPermissionAndStart() {
        PermissionHelper permissionHelper = new PermissionHelper(getActivity());
        permissionHelper.setPermissionFailListener((deniedList, neverAskList, action) -> {
            // In countdown mode a denial ends the whole screen, since that mode offers no manual
            // start.
            if (countdownMode) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                ignoreNextResult = true;
                // Clears every callback and message pending on the view's handler; getHandler
                // returns null while the view is detached, hence the check.
                if (progressButton.getHandler() != null) {
                    progressButton.getHandler().removeCallbacksAndMessages(null);
                }
                stopRecording();
                progressButton.setProgress(0);
                cameraButton.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                recordTipText.setText(getString(R.string.record_start_tip));
                if (!countdownMode) {
                    EventBus.getDefault().post(new HomePageEvent(0, false));
                }
            }
        });
        permissionHelper.setPermissionSuccessListener(grantedList -> {
            HashMap<String, Object> isItem_content = new HashMap();
            isItem_content.put("pageAction", "tape_page_click_start");
            // recording is set before the recorder starts, so the next tap on the progress button
            // takes the stop branch.
            recording = true;
            sendPanelShown = false;
            ignoreNextResult = false;
            timeText.setVisibility(View.VISIBLE);
            audioRecorder.startRecording();
            cameraButton.setVisibility(View.VISIBLE);
            recordTipText.setText(getString(R.string.record_stop_tip));
            if (!countdownMode) {
                EventBus.getDefault().post(new HomePageEvent(true));
            }
        });
        permissionHelper.requestPermissions(Manifest.permission_group.MICROPHONE, Manifest.permission_group.STORAGE);
    }

    /**
     * Leaves progress and the rest of the layout to callers; each caller resets the progress
     * itself after this.
     */
    private void stopRecording() {
        cameraButton.setVisibility(View.GONE);
        recordTipText.setText(getString(R.string.record_start_tip));
        audioRecorder.stopRecording();
        recording = false;
    }

    private void setupRecordButton() {
        // The bar is measured in milliseconds, so with the default of 50 seconds its total is
        // 50000 and onAmplitude can pass recordTime straight through.
        progressButton.setTotalProgress(maxSecond * 1000);
        progressButton.setOnClickListener(v -> {
            if (!recording) {
                requestPermissionAndStart();
            } else {
                stopRecording();
                progressButton.setProgress(0);
            }
        });
    }

    /**
     * Swaps the record button for the send views and insets the voice area with dp margins of 53,
     * 64, 53 and 101 over a drawable background; resetRecordState undoes each of these steps.
     */
    private void showSendPanel() {
        sendPanelShown = true;
        sendText.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        progressButton.setVisibility(View.GONE);
        recordTipText.setVisibility(View.GONE);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(SizeUtils.dp2px(53), SizeUtils.dp2px(64), SizeUtils.dp2px(53), SizeUtils.dp2px(101));
        voiceLayout.setLayoutParams(layoutParams);
        voiceLayout.setBackgroundResource(R.drawable.video_bg_audio_record);
        voiceLayout.requestLayout();
    }

    /**
     * Returns to the idle recorder: it clears the stored path, hides the send views, stops looped
     * playback and restores the voice area to full size with a solid colour. The record tip stays
     * hidden in countdown mode, where initViews hid it.
     */
    private void resetRecordState() {
        audioPath = "";
        sendPanelShown = false;
        downloadText.setVisibility(View.GONE);
        sendText.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        timeText.setVisibility(View.INVISIBLE);
        voiceImage.setImageResource(R.drawable.common_ic_0);
        progressButton.setVisibility(View.VISIBLE);
        if (!countdownMode) {
            recordTipText.setVisibility(View.VISIBLE);
        }
        VoicePlayerUtil.getInstance().stop();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        voiceLayout.setLayoutParams(layoutParams);
        voiceLayout.setBackgroundColor(Color.parseColor("#0087E8"));
        voiceLayout.requestLayout();
        // Shows the default elapsed label beside the limit, so a 50-second limit appears as 00:50.
        timeText.setText(getString(R.string.video_text_time_default) + " " + formatDuration(maxSecond));
        if (!countdownMode) {
            EventBus.getDefault().post(new HomePageEvent(false));
        }
    }

    public void setCountdownMode(boolean flag) {
        countdownMode = flag;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.download) {
            // Download only shows the file path in a toast.
            ToastUtils.showShort(audioPath);
        } else if (id == R.id.send || id == R.id.iv_send) {
            // The recording goes to the contact as the chat sends a voice message, then the screen
            // closes.
            ImMessageUtily.getInstance().sendVoiceMessage(Values.CONVERSATION_PRIVATE, contactUser, contactUser.getRyId(),
                    audioPath, elapsedSeconds * 1000L, null);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == R.id.iv_close) {
            // In countdown mode, close always ends the screen, whatever the panel state.
            if (countdownMode) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }
            if (sendPanelShown) {
                resetRecordState();
            } else {
                if (countdownMode) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // Cancelling a recording in progress clears the path and sets ignoreNextResult
                    // before stopping, so the finish result does not open the send panel; the view
                    // returns to its start tip with the timer hidden.
                    audioPath = "";
                    ignoreNextResult = true;
                    if (progressButton.getHandler() != null) {
                        progressButton.getHandler().removeCallbacksAndMessages(null);
                    }
                    stopRecording();
                    progressButton.setProgress(0);
                    cameraButton.setVisibility(View.GONE);
                    timeText.setVisibility(View.GONE);
                    recordTipText.setText(getString(R.string.record_start_tip));
                    if (!countdownMode) {
                        EventBus.getDefault().post(new HomePageEvent(0, false));
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The limits are read before the layout is built because initViews writes the first time
        // label from maxSecond.
        maxSecond = ConfigManager.getInstance().getConfigInfo().commonConfig.audioMaxSecond;
        minSecond = ConfigManager.getInstance().getConfigInfo().commonConfig.audioMinSecond;
        View rootView = inflater.inflate(R.layout.layout_fragment_audio_record, container, false);
        initViews(rootView);
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Teardown repeats the cancel steps, so no pending progress callback or live recorder
        // outlasts the fragment.
        if (progressButton.getHandler() != null) {
            progressButton.getHandler().removeCallbacksAndMessages(null);
        }
        stopRecording();
        progressButton.setProgress(0);
        cameraButton.setVisibility(View.GONE);
        recordTipText.setText(getString(R.string.record_start_tip));
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageSendSuccessEvent event) {
        // Only an event arriving more than 1000 ms after the previous one resets the screen. The
        // timestamp is updated every time, so events at t, t+400 and t+900 reset only once, at t.
        if (System.currentTimeMillis() - lastSendTime > 1000) {
            resetRecordState();
        }
        lastSendTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes looped playback of a finished recording; isVisible keeps it silent while the
        // fragment is hidden.
        if (!TextUtils.isEmpty(audioPath) && isVisible()) {
            VoicePlayerUtil.getInstance().playLoop(new File(audioPath));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops any recording and playback; unlike the cancel paths,
        // ignoreNextResult is left unchanged here.
        stopRecording();
        progressButton.setProgress(0);
        VoicePlayerUtil.getInstance().stop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On API 19 and above, the close button and the time label are pushed below the status
        // bar, the time label by a further 12 dp.
        if (Build.VERSION.SDK_INT >= 19) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            layoutParams.topMargin = BarUtils.getStatusBarHeight();
            closeButton.setLayoutParams(layoutParams);

            ConstraintLayout.LayoutParams timeLayoutParams = (ConstraintLayout.LayoutParams) timeText.getLayoutParams();
            timeLayoutParams.topMargin = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(12);
            timeText.setLayoutParams(timeLayoutParams);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordTransmitEvent(RecordTransmitEvent event) {
        // Any RecordTransmitEvent puts the screen back to the idle recorder.
        resetRecordState();
    }

    /**
     * Creates the fragment with the contact under the "contact_bean" key that initViews reads; the
     * send click and the countdown tip both use that contact.
     */
    public static AudioRecordFragment newInstance(UserBase contactUserBean) {
        AudioRecordFragment audioRecordFragment = new AudioRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("contact_bean", contactUserBean);
        audioRecordFragment.setArguments(bundle);
        return audioRecordFragment;
    }

    /**
     * Formats seconds as mm:ss and drops fractions: 5 gives 00:05 and 125 gives 02:05. From 600
     * on, the tens digit is seconds / 600, so 725 gives 1, then 125 left gives 2:05, making 12:05.
     * A value of 3600 or more gives an empty string.
     */
    private String formatDuration(float seconds) {
        String result = "";
        if (seconds < 60.0F) {
            result = "00:" + (seconds < 10.0F ? "0" + (int) seconds : (int) seconds);
        } else if (seconds < 600.0F) {
            result = "0" + (int) (seconds / 60.0F) + ":" + (seconds % 60 < 10.0F ? "0" + (int) (seconds % 60) : (int) (seconds % 60));
        } else if (seconds < 3600.0F) {
            float remainder = seconds % 600.0F;
            result = (int) (seconds / 600.0F) + "" + ((int) (remainder / 60.0F) + ":" + ((int) (remainder % 60.0F) < 10 ? "0" + (int) (remainder % 60.0F) : (int) (remainder % 60.0F)));
        }

        return result;
    }

    /**
     * Arguments are read first because countdown mode builds its tip from the contact's remark
     * name, and the recorder gets this fragment as its listener before any button can start it.
     */
    private void initViews(View rootView) {


        if (getArguments() != null) {
            contactUser = getArguments().getParcelable("contact_bean");
        }

        audioRecorder = new AudioRecorderUtils();
        audioRecorder.setStatusUpdateListener(this);

        progressButton = rootView.findViewById(R.id.camera_btn);
        closeButton = rootView.findViewById(R.id.iv_close);
        cameraButton = rootView.findViewById(R.id.iv_camera);
        timeText = rootView.findViewById(R.id.time);
        // The first label reads "00:00 | " followed by the limit, for example 00:00 | 00:50.
        timeText.setText("00:00 | " + formatDuration(maxSecond));
        voiceImage = rootView.findViewById(R.id.image);
        downloadText = rootView.findViewById(R.id.download);
        sendText = rootView.findViewById(R.id.send);
        sendButton = rootView.findViewById(R.id.iv_send);
        tipsView = rootView.findViewById(R.id.tips);
        TextView tipsText = rootView.findViewById(R.id.tv_tips);
        sendMessageText = rootView.findViewById(R.id.tv_send_message);
        voiceLayout = rootView.findViewById(R.id.voice_layout);
        recordTipText = rootView.findViewById(R.id.record_tip);

        closeButton.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        sendText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        setupRecordButton();
        timerText = rootView.findViewById(R.id.timer_text);
        // Countdown mode hides the record button and tip and shows the countdown overlay; the
        // button comes back only when the countdown completes.
        if (countdownMode) {
            sendMessageText.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            tipsText.setText(String.format(getString(R.string.video_string_to), contactUser.getShowRemarkName()));
            recordTipText.setVisibility(View.GONE);
            progressButton.setVisibility(View.GONE);
            RxCountDown.countdown(3)
                    .doOnSubscribe(() -> {})
                    .subscribe(new Subscriber<Integer>() {
                        @Override
                        public void onCompleted() {

                            // If the fragment is hidden by the time the countdown ends, this step
                            // is skipped, so the button is not shown and recording does not start.
                            if (!isVisible()) return;
                            sendMessageText.setVisibility(View.GONE);
                            timerText.setVisibility(View.GONE);
                            tipsView.setVisibility(View.GONE);
                            progressButton.setVisibility(View.VISIBLE);
                            requestPermissionAndStart();

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Integer integer) {
                            if (!isVisible()) return;
                            // Each emitted count is written into the timer text through a format
                            // string.
                            timerText.setText(String.format(getString(R.string.video_text_number), integer));
                        }
                    });
        }
    }

    @Override
    public void onAmplitude(double amplitude, long recordTime) {
        // Ticks are ignored while the fragment is not visible, so neither the auto-stop nor the
        // display runs then.
        if (!isVisible()) return;
        // Auto-stop fires one second past the limit: with maxSecond at 50, the threshold is 51000
        // ms against a progress total of 50000.
        if (recordTime >= (maxSecond + 1) * 1000) {
            stopRecording();
            progressButton.setProgress(0);
            return;
        }
        voiceImage.setVoice(amplitude);
        progressButton.setProgress(recordTime);
        elapsedSeconds = (int) (recordTime / 1000);
        timeText.setText(String.format(getString(R.string.video_text_time_show), formatDuration(elapsedSeconds)) + " " + formatDuration(maxSecond));
    }

    /**
     * A result under minSecond, for example under 1000 ms with a limit of 1, only restores the
     * time label and shows a toast, and in countdown mode it ends the screen. A longer result is
     * dropped once if a cancel flagged it; otherwise it is looped when visible and the send panel
     * opens.
     */
    @Override
    public void onRecordingFinished(String audioPath, long recordTime) {
        // The path is stored only for a recording that opens the send panel.

        if (recordTime < minSecond * 1000) {
            timeText.setText(getString(R.string.video_text_time_default) + " " + formatDuration(maxSecond));
            ToastUtils.showShort(getString(R.string.video_too_short));

            if (countdownMode) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else {
            // Short results do not consume this flag, so it stays set until a long-enough result
            // arrives or a new start clears it.
            if (ignoreNextResult) {
                ignoreNextResult = false;
                return;
            }
            this.audioPath = audioPath;
            if (isVisible()) {
                VoicePlayerUtil.getInstance().playLoop(new File(audioPath));
            }
            showSendPanel();
        }
    }
}
