/*
 * Runs a screen where the user records a voice clip of 5 to 60 seconds, reading a prompt taken
 * from the ChatTag passed in the intent, previews it, and uploads it. A single record button
 * drives the int recordState through idle, recording, finished and previewing, and
 * updateRecordView redraws the icon, label and progress ring for each state. Callbacks from the
 * AudioRecorderUtils listener move the state forward while recording. Preview uses the shared
 * VoicePlayerUtil, with a CountDownTimer polling its position to move the ring. The repeat,
 * complete and refresh buttons share OnClick, and onUploadSuccess, the contract callback, returns
 * the file details with RESULT_OK and closes the screen.
 */
package vchat.account.login.view;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.LogUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import vchat.account.R;
import vchat.account.R2;
import vchat.account.login.contract.VoiceRecordContract;
import vchat.account.login.presenter.VoiceRecorPresenter;
import vchat.common.audio.AudioRecorderUtils;
import vchat.common.entity.ChatTag;
import vchat.common.helper.PermissionHelper;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.VoicePlayerUtil;
import vchat.common.widget.CircleProgressView;
import vchat.common.widget.ContactTitleBar;

// 录音界面

@Route(path = "/account/login/record")
public class VoiceRecordActivity extends ForegroundActivity<VoiceRecorPresenter> implements VoiceRecordContract.View {

    @BindView(R2.id.tv_record)
    AppCompatTextView tvRecord;

    @BindView(R2.id.tv_repeat)
    AppCompatTextView tv_repeat;

    @BindView(R2.id.tv_complete)
    AppCompatTextView tv_complete;

    @BindView(R2.id.tv_second)
    AppCompatTextView tvSecond;

    @BindView(R2.id.title_bar)
    ContactTitleBar titleBar;

    @BindView(R2.id.tv_desc)
    AppCompatTextView tvDesc;

    @BindView(R2.id.tv_content)
    AppCompatTextView tvContent;

    @BindView(R2.id.iv_record)
    AppCompatImageView ivRecord;

    @BindView(R2.id.circle_progress)
    CircleProgressView circleProgressView;

    /**
     * Set to true only in the permission success listener, always together with
     * storagePermissionGranted, and never reset to false.
     */
    private boolean micPermissionGranted = false;

    private boolean storagePermissionGranted = false;

    private final static int RECORD_STATE_IDLE = 0;

    private final static int RECORD_STATE_PROGRESS = 1;

    private final static int RECORD_STATE_FINISH = 2;

    private final static int RECORD_STATE_PLAYING_PREVIEW = 3;

    /**
     * Always holds one of the four RECORD_STATE constants, and onRecordButtonClick and
     * updateRecordView both switch on it.
     */
    private int recordState = RECORD_STATE_IDLE;

    /**
     * Index into chatTag's example list of the prompt on screen; nextExampleIndex wraps it back to
     * 0.
     */
    private int exampleIndex = 0;

    private ChatTag chatTag;
    private AudioRecorderUtils audioRecorder;
    private String recordedFilePath;
    /**
     * Whole seconds from the latest amplitude callback, truncated (7900 ms gives 7), and later
     * sent back as audio_duration.
     */
    private int recordedSeconds;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_record;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // The extra may be absent, so chatTag can be null, and each later use checks it first.
        chatTag = (ChatTag) getIntent().getSerializableExtra("chat_tag");
        if (chatTag != null) {
            titleBar.getToolbar().setTitle(chatTag.getName());

            tvDesc.setText(chatTag.getDescription());

            // Shows a prompt only when the list has an entry at the current index, so an empty
            // list leaves the text unchanged.
            if (chatTag.getExample() != null && chatTag.getExample().size() > exampleIndex) {
                tvContent.setText(chatTag.getExample().get(exampleIndex));
            }
        }
    }

    @Override
    protected @Nullable
    VoiceRecorPresenter createPresenter() {
        return new VoiceRecorPresenter();
    }

    @OnClick({R2.id.iv_record, R2.id.tv_repeat, R2.id.tv_complete, R2.id.refresh})
    public void OnClick(View view) {
        if (view.getId() == R.id.iv_record) {
            onRecordButtonClick();
        } else if (view.getId() == R.id.tv_repeat) {
            // Repeat starts a new take straight on the recorder, not through startRecording(). It
            // hides repeat and complete, stops any preview and cancels the preview timer.
            // recordedFilePath keeps the previous take until onRecordingFinished replaces it.
            recordState = RECORD_STATE_PROGRESS;
            updateRecordView(recordState);
            tv_repeat.setVisibility(View.GONE);
            tv_complete.setVisibility(View.GONE);
            audioRecorder.startRecording();
            VoicePlayerUtil.getInstance().stop();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } else if (view.getId() == R.id.tv_complete) {
            // Complete stops the preview and its timer before uploading the last accepted take.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            VoicePlayerUtil.getInstance().stop();
            // 上传录音文件
            presenter.uploadVoiceRecord(recordedFilePath);
            LogUtil.logWithTag("alex", "开始上传--path==" + recordedFilePath);
        } else if (view.getId() == R.id.refresh) {
            // Refresh moves to the next prompt, wrapping to the first, and the bounds check stops
            // an out-of-range read.
            int index = nextExampleIndex();
            if (chatTag != null && chatTag.getExample() != null && chatTag.getExample().size() > index) {
                tvContent.setText(chatTag.getExample().get(index));
            }
        }
    }

    /**
     * Advances exampleIndex, or resets it to 0 when there is no tag or list or when it is already
     * on the last entry. With three examples it runs 0, 1, 2, 0, and with none it stays at 0.
     */
    private int nextExampleIndex() {
        if (chatTag == null || chatTag.getExample() == null || exampleIndex >= chatTag.getExample().size() - 1) {
            exampleIndex = 0;
        } else {
            exampleIndex++;
        }
        return exampleIndex;
    }

    private boolean hasAllPermissions() {
        return micPermissionGranted && storagePermissionGranted;
    }


    /**
     * In the recording state a tap only asks the recorder to stop, and the state moves on later in
     * onRecordingFinished. Without both permissions a tap asks for them instead, and recording
     * begins once they are granted.
     */
    private void onRecordButtonClick() {
        if (hasAllPermissions()) {
            LogUtil.log("start record voice");
            // start record or stop
            switch (recordState) {
                case RECORD_STATE_IDLE:
                    startRecording();
                    break;
                case RECORD_STATE_PROGRESS:
                    audioRecorder.stopRecording();
                    break;
                case RECORD_STATE_FINISH:
                    if (!TextUtils.isEmpty(recordedFilePath)) {
                        playRecording(recordedFilePath);
                    }
                    break;
                case RECORD_STATE_PLAYING_PREVIEW:
                    // stop play logic
                    recordState = RECORD_STATE_FINISH;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    VoicePlayerUtil.getInstance().stop();
                    updateRecordView(recordState);
                    break;
                default:
                    break;
            }
        } else {
            // request permissions
            PermissionHelper helper = new PermissionHelper(this);
            // The success callback sets both flags and starts recording at once, so the tap that
            // asked for permission also starts the recording.
            helper.setPermissionSuccessListener(permission -> {
                micPermissionGranted = true;
                storagePermissionGranted = true;
                startRecording();
            });
            helper.requestPermissions("android.permission-group.MICROPHONE", "android.permission-group.STORAGE");
        }
    }

    /**
     * The recorder is created once, and its listener is attached before the first startRecording
     * so that every amplitude and finish callback reaches audioStatusListener.
     */
    private void startRecording() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorderUtils();
            audioRecorder.setStatusUpdateListener(audioStatusListener);
        }
        recordState = RECORD_STATE_PROGRESS;
        audioRecorder.startRecording();
        updateRecordView(recordState);
    }


    /**
     * Created only in startProgressTimer, and cancelled by repeat, complete, stopping the preview,
     * the end of playback and onPause.
     */
    private CountDownTimer countDownTimer;

    /**
     * Maps a state to the button icon and label. Idle and finished hide the ring and reset it to
     * 0, and recording shows it. Previewing leaves the ring alone, because startProgressTimer
     * makes it visible.
     */
    private void updateRecordView(int state) {
        int irRes = R.mipmap.ic_record_voice;
        String tvRec = "";
        switch (state) {
            case RECORD_STATE_IDLE:
                irRes = R.mipmap.ic_record_voice;
                tvRec = getString(R.string.click_record_and_no_less_than_five_second);
                circleProgressView.setVisibility(View.GONE);
                circleProgressView.setProgress(0.0f);
                break;
            case RECORD_STATE_PROGRESS:
                irRes = R.mipmap.ic_stop_record;
                tvRec = getString(R.string.click_to_stop_recording);
                circleProgressView.setVisibility(View.VISIBLE);
                break;
            case RECORD_STATE_FINISH:
                irRes = R.mipmap.ic_audition;
                tvRec = getString(R.string.audition);
                circleProgressView.setVisibility(View.GONE);
                circleProgressView.setProgress(0.0f);
                break;
            case RECORD_STATE_PLAYING_PREVIEW:
                irRes = R.mipmap.ic_stop_record;
                tvRec = getString(R.string.audition);
                break;
            default:
                break;
        }
        ivRecord.setImageResource(irRes);
        tvRecord.setText(tvRec);
    }

    /**
     * Callbacks from the recorder, which advance the state and the progress ring while recording.
     */
    private AudioRecorderUtils.OnAudioStatusUpdateListener audioStatusListener = new AudioRecorderUtils.OnAudioStatusUpdateListener() {
        @Override
        public void onAmplitude(double amplitude, long time) {
            recordedSeconds = (int) (time / 1000);
            // Caps a take at 60 seconds: at 60200 ms it shows "60s", stops the recorder and
            // switches to finished.
            if (time > 60 * 1000) {
                tvSecond.setText(recordedSeconds + "s");
                audioRecorder.stopRecording();
                recordState = RECORD_STATE_FINISH;
                updateRecordView(recordState);
            } else {
                tvSecond.setText(recordedSeconds + "s");
                recordState = RECORD_STATE_PROGRESS;
                // Progress is elapsed time over the 60-second cap, so 30000 ms fills half the
                // ring.
                float percent = time / (float) (60 * 1000);
                circleProgressView.setProgress(percent);
            }
        }

        @Override
        public void onRecordingFinished(String absolutePath, long duration) {
            // discard the record if recorder time < 5s
            if (duration < 5 * 1000) {
                tvSecond.setText("0s");
                ToastUtil.showToastMessage(getString(R.string.time_too_short));
                recordState = RECORD_STATE_IDLE;
                updateRecordView(recordState);
            } else {
                recordState = RECORD_STATE_FINISH;
                updateRecordView(recordState);
                // Repeat and complete appear only once a take of at least 5 seconds exists, which
                // is also when recordedFilePath is set.
                tv_repeat.setVisibility(View.VISIBLE);
                tv_complete.setVisibility(View.VISIBLE);
                LogUtil.log("stop voice");
                LogUtil.logKeyValue("filePath==",absolutePath);
                recordedFilePath = absolutePath;
            }
        }
    };

    /**
     * Switches to previewing before playback starts. The completion listener cancels the timer and
     * returns to finished, so the button offers the preview again.
     */
    private void playRecording(String filePath) {
        recordState = RECORD_STATE_PLAYING_PREVIEW;
        updateRecordView(recordState);
        VoicePlayerUtil.getInstance().playFile(new File(filePath), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                recordState = RECORD_STATE_FINISH;
                updateRecordView(recordState);

            }
        });
        // Starts the timer after playFile, and the timer length is read from the player's
        // getDuration.
        startProgressTimer();
    }

    private void startProgressTimer() {
        circleProgressView.setVisibility(View.VISIBLE);
        LogUtil.logWithTag("alex", "Duration==>" + VoicePlayerUtil.getInstance().getDuration());
        // Ticks every 200 ms. The fraction is playback position over 60000 ms, the recording cap,
        // and not over the clip length, so a position of 15000 ms gives 0.25. onFinish does
        // nothing, because the end of playback is handled by the completion listener.
        countDownTimer = new CountDownTimer(VoicePlayerUtil.getInstance().getDuration(), 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.logWithTag("alex", "current==>" + VoicePlayerUtil.getInstance().getCurrentPosition());
                float percent = (float) VoicePlayerUtil.getInstance().getCurrentPosition() / (float) (60 * 1000);
                circleProgressView.setProgress(percent);
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    /**
     * Leaving the screen stops playback, recording and the timer. The state falls back to finished
     * if an accepted take exists, otherwise to idle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VoicePlayerUtil.getInstance().stop();
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        recordState = TextUtils.isEmpty(recordedFilePath) ? RECORD_STATE_IDLE : RECORD_STATE_FINISH;
        updateRecordView(recordState);
    }

    @Override
    public void onUploadSuccess(@NotNull String localPath, @NotNull String remoteUrl) {
        LogUtil.logWithTag("alex", "localpath:+" + localPath + " url:" + remoteUrl);
        ToastUtil.showToastMessage(getString(R.string.upload_success));
        Intent intent = new Intent();
        intent.putExtra("local_file_path", localPath);
        intent.putExtra("remote_url", remoteUrl);
        if (chatTag != null) {
            intent.putExtra("tag_id", chatTag.getId());
        }
        intent.putExtra("audio_duration", recordedSeconds);
        intent.putExtra("audio_size", getFileSize(new File(localPath)));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the file length cast to int, or 0 when the path is missing or is not a regular file.
     */
    public int getFileSize(File f) {
        if (f.exists() && f.isFile()) {
            return (int) f.length();//返回文件的大小
        }
        return 0;
    }
}
