/*
 * Drives the slide album maker screen: startPreview initializes a PicAlbumMakeProcesser and binds
 * it to a video view, and exportVideo pauses that preview and renders the album into a fresh
 * folder for each export. Export progress, failure and success come back through the listener set
 * in runExport and are passed on to the attached view. On success the presenter opens sharing at
 * once. If the app is in the background, it instead stores the path in pendingShare and
 * pendingVideoPath until resumePendingShare replays it.
 */
package vchat.contacts.slide.maker;

import android.app.Activity;
import android.text.TextUtils;

import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.AppUtils;
import com.kevin.core.utils.LogUtil;

import java.io.File;
import java.io.IOException;

import vchat.common.entity.ShareVideoParams;
import vchat.common.im.messagehandle.MsgHandleFunc;
import vchat.common.mvp.ExecPresenter;
import vchat.contacts.slide.Slide;
import vchat.contacts.slide.maker.util.PicAlbumMakeProcesser;

public class PicAlbumMakerPresenter extends PicAlbumMakerContract.Presenter {
    /**
     * Set, together with pendingVideoPath, only when a successful export finishes while the app is
     * in the background.
     */
    boolean pendingShare = false;
    private String pendingVideoPath = null;//待分享的视频路径

    /**
     * Runs a deferred share at most once: both fields are cleared whether or not the share ran, so
     * a second call does nothing.
     */
    void resumePendingShare() {
        if (pendingShare && !TextUtils.isEmpty(pendingVideoPath)) {
            jumpToShare(pendingVideoPath);
        }
        pendingShare = false;
        pendingVideoPath = null;
    }

    void exportVideo(Activity activity, Slide slide, PicAlbumMakeProcesser processer) {
        exec(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected void onResult(Boolean result) {
                // Only a false result is reported here; true means the export was started, and its
                // outcome arrives later through the runExport listener.
                if (!result && isViewAttached()) {
                    view.onSaveFailed();
                }
            }

            @Override
            protected Boolean compute() throws Exception {
                try {
                    // Pauses preview playback so it does not keep running while the export
                    // renders.
                    processer.pause();
                    // A timestamp suffix gives each export its own folder, e.g. slide id 12 at
                    // time 1700 gives "<cache>/12_1700", so repeated exports do not overwrite each
                    // other's draft or video.
                    String rootDir = slide.getCacheDir().getAbsolutePath() + "/" + slide.getId() + "_" + System.currentTimeMillis();
                    File file = new File(rootDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String jPath = rootDir + "/export.json";
                    String outPath = rootDir + "/export" + ".mp4";
                    return runExport(activity, processer, jPath, outPath);
                } catch (Exception ex) {
                    return false;
                }
            }
        });
    }

    void startPreview(PicAlbumMakeProcesser processer, InnoMediaVideoView view) {
        exec(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected void onResult(Boolean result) {
                // The preview is bound only after init has parsed the effect data and created the
                // session and source that setupPreview uses.
                if (result) {
                    processer.setupPreview(view);
                }
            }

            @Override
            protected Boolean compute() throws Exception {
                processer.init(getContext2());
                return true;
            }
        });
    }

    private boolean runExport(Activity activity, PicAlbumMakeProcesser processer, String jPath, String outPath) {
        // Returns whether the export was started; the listener is then called repeatedly with a
        // code, plus a progress and a duration used for the percentage.
        return processer.exportDraft(getContext2(), jPath, outPath, (errorCode, progress, duration) -> {
            switch (errorCode) {
                case -4001: //导出失败
                    // Both terminal codes destroy the export session, so a later export starts
                    // from a new one.
                    processer.cancelExport();
                    if (isViewAttached() && !activity.isFinishing()) {
                        view.onSaveFailed();
                    }
                    break;
                case 4000: //中间状态，导出进度
                    if (isViewAttached()) {
                        // Float division turns progress into a percentage, e.g. 1500 of 3000 gives
                        // 50; a zero duration yields a non-finite value rather than an exception.
                        view.setProgress(((float) progress / duration) * 100f);
                    }
                    break;
                case 4001: //导出成功
                    processer.cancelExport();
                    // Success is reported only while the view is attached, its activity is not
                    // finishing and isMaking still returns true.
                    if (isViewAttached() && !activity.isFinishing() && view.isMaking()) {
                        view.onSaved(outPath);
                        // Opening the share page is put off while in the background;
                        // resumePendingShare performs it later.
                        if (AppUtils.isBackground(KlCore.getContext())) {
                            //在后台，延迟跳转到分享页面
                            LogUtil.log("robin_album", "在后台");
                            pendingShare = true;
                            pendingVideoPath = outPath;
                        } else {
                            jumpToShare(outPath);
                        }
                    }
                    break;
            }
        });
    }

    /**
     * 跳转到视频分享
     */
    private void jumpToShare(String videoPath) {
        LogUtil.log("robin_album", "跳转到分享页面");
        String outputName = "";
        try {
            // The name is built from the current time prefixed to the video path; if createMp4File
            // throws, outputName stays empty.
            outputName = MsgHandleFunc.createMp4File(System.currentTimeMillis() + videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ShareVideoParams shareVideoParams = new ShareVideoParams();
        shareVideoParams.outputName = outputName;
        shareVideoParams.videoPath = videoPath;
    }
}
