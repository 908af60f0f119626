/*
 * Runs a camera preview through a session and turns CameraButton states into a photo or a video. A
 * tap saves the frame as a JPEG; holding starts saving an MP4 that ends on release, after 15
 * seconds, or is dropped on cancel. Both paths build a MessageMediaContent and hand it to
 * onMediaReady, which subclasses override; the default posts a SendImagesEvent. A main-thread
 * handler carries session callbacks back to the UI and holds the 15 second stop; it is emptied on
 * stop, on cancel and when the view is destroyed.
 */
package vchat.faceme.message.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVSession.CommonSession;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVCamera;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.blankj.utilcode.util.ImageUtils;
import com.kevin.core.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import vchat.common.event.SendImagesEvent;
import vchat.common.im.bean.MessageMediaContent;
import vchat.common.im.messagehandle.MsgHandleFunc;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.view.widget.CameraButton;

/**
 * The chat camera: a tap on the button takes a photo, holding it records a video of up to 15
 * seconds. The result goes to the chat as media to send.
 */
public class RecordFragment extends Fragment {
    /**
     * Argument keys written by arguments and read by subclasses.
     */
    static final String KEY_USER_NAME = "conversation_username";
    static final String KEY_FROM = "from";
    static final String KEY_FIRST_START = "first_start";
    /**
     * 15 seconds, used both as the button's full progress and as the delay of the automatic stop.
     */
    static final long MAX_RECORD_MS = 15000L;

    /**
     * Protected so subclasses can reset the button or reach the preview.
     */
    protected InnoMediaVideoView previewView;
    protected CameraButton cameraButton;
    private InnoAVCamera camera;
    private IInnoCommonSession session;
    /**
     * Set when a recording starts; null after a cancel, which makes the finished recording be
     * dropped.
     */
    private String videoPath;
    /**
     * Wall-clock start of the recording, used for the video's duration.
     */
    private long recordStart;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RecordFragment newInstance(String conversationUserName, int from, boolean firstStart) {
        RecordFragment fragment = new RecordFragment();
        fragment.setArguments(arguments(conversationUserName, from, firstStart));
        return fragment;
    }

    /**
     * Shared by every newInstance so that subclasses add their own keys to the same bundle.
     */
    static Bundle arguments(String conversationUserName, int from, boolean firstStart) {
        Bundle args = new Bundle();
        args.putString(KEY_USER_NAME, conversationUserName);
        args.putInt(KEY_FROM, from);
        args.putBoolean(KEY_FIRST_START, firstStart);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewView = view.findViewById(R.id.record_preview);
        cameraButton = view.findViewById(R.id.record_button);
        view.findViewById(R.id.record_close).setOnClickListener(v -> requireActivity().finish());
        // camera is set further down in this method, before any click can run.
        view.findViewById(R.id.record_switch).setOnClickListener(v -> camera.switchCamera());

        camera = new InnoAVCamera(requireContext(), null);
        // the camera session: an editing session (InnoAVKitCore.createAVSession) takes no photo and
        // saves only a media file source
        session = new CommonSession(requireContext());
        // The session draws into the preview view and reads frames from the camera.
        session.setDataPreview(previewView);
        session.setDataSource(camera.getCamera());

        cameraButton.setTotalProgress(MAX_RECORD_MS);
        cameraButton.setPressListener(this::onButtonState);
    }

    /**
     * State 1 takes a photo, 2 starts recording, 8 stops and -1 cancels; any other state is
     * ignored.
     */
    private void onButtonState(int state) {
        if (state == 1) {
            takePhoto();
        } else if (state == 2) {
            startRecording();
        } else if (state == 8) {
            stopRecording();
        } else if (state == -1) {
            cancelRecording();
        }
    }

    private void takePhoto() {
        // The bitmap is handed to onPhotoTaken through the handler, so saving and UI work run on
        // the main thread.
        session.takePhoto(bitmap -> handler.post(() -> onPhotoTaken(bitmap)));
    }

    private void onPhotoTaken(Bitmap bitmap) {
        try {
            String path = MsgHandleFunc.createJpgFile(String.valueOf(System.currentTimeMillis()));
            // A null bitmap or a failed save falls through to the failure toast below.
            if (bitmap != null && ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG)) {
                MessageMediaContent content = new MessageMediaContent();
                content.setMediaType(MessageMediaContent.MEDIA_TYPE_IMAGE);
                content.setMediaPath(path);
                // Photos carry an empty thumbnail.
                content.setThumbnail("");
                onMediaReady(content);
                return;
            }
        } catch (IOException e) {
            LogUtil.error("record", "photo not saved", e);
        }
        // Reached after a failed save or an IOException; the button resets so the user can try
        // again.
        CommonToast.show(getString(R.string.send_failed));
        cameraButton.reset();
    }

    private void startRecording() {
        try {
            // If no file can be made, the button resets and no recording starts.
            videoPath = MsgHandleFunc.createMp4File(String.valueOf(System.currentTimeMillis()));
        } catch (IOException e) {
            LogUtil.error("record", "video file not made", e);
            cameraButton.reset();
            return;
        }
        recordStart = System.currentTimeMillis();
        InnoAVExportConfig config = new InnoAVExportConfig();
        config.setOutPath(videoPath);
        // 4001 means the file is finished and -4001 that saving failed; other states are ignored.
        session.startToSave(config, (state, value, total) -> {
            if (state == 4001) {
                handler.post(this::onVideoRecorded);
            } else if (state == -4001) {
                handler.post(() -> {
                    CommonToast.show(getString(R.string.send_failed));
                    cameraButton.reset();
                });
            }
        });
        // Stops the recording after 15 seconds if the button was not released.
        handler.postDelayed(this::stopRecording, MAX_RECORD_MS);
    }

    private void stopRecording() {
        // Removes the pending 15 second stop, and with it anything else still queued on this
        // handler.
        handler.removeCallbacksAndMessages(null);
        // stopSave is called only while saving, so a stop with nothing recording does nothing.
        if (session.isSaving()) {
            session.stopSave();
        }
    }

    private void cancelRecording() {
        handler.removeCallbacksAndMessages(null);
        // With videoPath null, the finish callback that follows stopSave finds no path and sends
        // nothing.
        videoPath = null;
        if (session.isSaving()) {
            session.stopSave();
        }
    }

    private void onVideoRecorded() {
        // Dropped after a cancel or once the fragment is detached.
        if (videoPath == null || !isAdded()) {
            return;
        }
        MessageMediaContent content = new MessageMediaContent();
        content.setMediaType(MessageMediaContent.MEDIA_TYPE_VEDIO);
        content.setMediaPath(videoPath);
        // The duration runs from the start until this callback reaches the main thread: started at
        // 1000 and finished at 6200 gives 5200 ms.
        content.setDuration(System.currentTimeMillis() - recordStart);
        String thumbnail = "";
        try {
            // A failed thumbnail is logged and the video still goes on with an empty one.
            thumbnail = MsgHandleFunc.getVideoThumbnail(System.currentTimeMillis() + ".jpg", videoPath);
        } catch (Exception e) {
            LogUtil.error("record", "no thumbnail", e);
        }
        content.setThumbnail(thumbnail);
        onMediaReady(content);
    }

    /**
     * The media goes to the open chat; the hosting screen closes on the same event.
     */
    protected void onMediaReady(MessageMediaContent content) {
        // The event carries a list holding this one item.
        ArrayList<MessageMediaContent> list = new ArrayList<>();
        list.add(content);
        SendImagesEvent event = new SendImagesEvent();
        event.setMediaList(list);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // camera is set in onViewCreated; the check covers a resume without it.
        if (camera != null) {
            camera.startPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending callbacks are cleared before the session is destroyed, so none runs against a
        // destroyed session or view.
        handler.removeCallbacksAndMessages(null);
        if (session != null) {
            session.destroy();
        }
        super.onDestroyView();
    }
}
