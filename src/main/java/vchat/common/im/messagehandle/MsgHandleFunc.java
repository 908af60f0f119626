/*
 * Helpers for preparing media messages: creating target files named by an MD5 of a key, recording
 * stickers in history, grabbing a video's first frame as a JPEG, and rendering a TextView to PNG.
 * They also overlay one or two bitmaps on a video with the Inno AV kit. mergeVideo and
 * mergeVideoDualWatermark hand that work to RxTools2Kt. The export methods then hold the static
 * lock and wait on it until the session listener sees 4001 or -4001 and calls notifyAll, so
 * exports from all instances run one at a time. notifySessionStatus moves the final status to the
 * Android main thread, destroys the session and calls IMergeVideo.
 */
package vchat.common.im.messagehandle;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.android.innoshortvideo.core.InnoAVFilter.WaterMarkFilter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVInterface.IMediaBaseProcessSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVMediaExport;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoAVUtils.InnoWaterMarkInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vchat.common.im.MessageFileDownloadManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.emotion.IEmotionProvider;
import vchat.common.util.FileUtils;
import vchat.common.util.SavePathUtils;

public class  MsgHandleFunc implements ISingleTask {

    // synchronize video merge
    private static Object lock = new Object();
    /**
     * Result of a merge, called from notifySessionStatus on the main thread after the session is
     * destroyed; onSuccess gets the output path, onError carries no cause.
     */
    public interface IMergeVideo {
        void onSuccess(String path);
        void onError();
    }

    /**
     * The argument is only a key for SavePathUtils.getMeMessageFilePath; createNewFile leaves an
     * existing file in place, and since no directory is made here it throws IOException if the
     * parent is missing.
     */
    public static String createMp4File(String path) throws IOException {
        File mp4 = new File(SavePathUtils.getMeMessageFilePath(path, ".mp4"));
        mp4.createNewFile();
        return mp4.getAbsolutePath();
    }

    public static String createPngFile(String key) throws IOException {
        File pic = new File(SavePathUtils.getTempDir());
        if (!pic.exists()) {
            // A mkdirs failure is only logged; the following createNewFile then throws
            // IOException.
            boolean result = pic.mkdirs();
            LogUtil.logObject("make dir " + (result ? "success" : "failed"));
        }
        // Naming by the MD5 of the key means the same key maps to the same png path, so a later
        // call reuses or overwrites that file.
        File file = new File(pic, MD5.encrypt(key) + ".png");
        file.createNewFile();
        return file.getAbsolutePath();
    }
    /**
     * Same scheme as createPngFile with a ".jpg" suffix; getVideoThumbnail relies on it so one URL
     * maps to one thumbnail file.
     */
    public static String createJpgFile(String key) throws IOException {
        File pic = new File(SavePathUtils.getTempDir());
        if (!pic.exists()) {
            pic.mkdirs();
        }
        File file = new File(pic, MD5.encrypt(key) + ".jpg");
        file.createNewFile();
        return file.getAbsolutePath();
    }

    /**
     * Static synchronized, so it shares the MsgHandleFunc.class monitor with downloadMp4,
     * getVideoThumbnail and saveViewAsPng, which is separate from the lock used by the exports.
     */
    public final static synchronized boolean extractFirstFrame(String videoPath, String dstFile) throws FileNotFoundException {
        IMediaBaseProcessSession innoAVSession = InnoAVKitCore.createAVBaseProcessSession();
        // Each early exit releases the session first; an unreadable source or a size such as 0x720
        // returns false without touching dstFile.
        if (!innoAVSession.setDataSource(videoPath)) {
            innoAVSession.release();
            return false;
        }
        int width = innoAVSession.getVideoWidth();
        int height = innoAVSession.getVideoHeight();
        if (width <= 0 || height <= 0) {
            innoAVSession.release();
            return false;
        }
        // The frame at time 0 is taken at the video's own size, and the session is released as
        // soon as the bitmap is in hand.
        Bitmap bmp = innoAVSession.getFrameAtTime(0L, width, height, 1);
        innoAVSession.release();

        if (!FileUtils.exists(dstFile)) {
            FileUtils.createFile(dstFile);
        }

        // The stream is closed in finally even if compress throws; a close failure is only
        // printed.
        FileOutputStream out = new FileOutputStream(dstFile);
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The bitmap is recycled only after it has been written and must not be used afterwards.
        bmp.recycle();
        return false;
    }

    /**
     * Records a sticker in the emotion provider's history through RxTools2Kt; both callbacks are
     * empty, so the caller learns nothing of the outcome. The item constructor takes height before
     * width.
     */
    public static void addSticker(final int stickerId, final int bagId, final String authorId, final String md5, final int width, final int height, final String url) {
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                IEmotionProvider.StickerNativeItem item =
                        new IEmotionProvider.StickerNativeItem(stickerId, md5, bagId, height, width, authorId, url);
                ProviderFactory.getInstance().getEmotionProvider().addStickerHistory(item);
                return null;
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }

    /**
     * Same as addSticker but stores a null author id.
     */
    public static void addStickerWithText(final int stickerId, final int bagId, final String md5, final int width, final int height, final String url) {
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                IEmotionProvider.StickerNativeItem item =
                        new IEmotionProvider.StickerNativeItem(stickerId, md5, bagId, height, width, null, url);
                ProviderFactory.getInstance().getEmotionProvider().addStickerHistory(item);
                return null;
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }

    /**
     * Uses SavePathUtils.mergeGifDir and names the file by the MD5 of the url plus "_merge.gif",
     * so one URL keeps one merge target.
     */
    public static String createMergeGifFile(String url) throws IOException {
        File pic = new File(SavePathUtils.mergeGifDir);
        if (!pic.exists()) {
            pic.mkdirs();
        }
        File file = new File(pic, MD5.encrypt(url) + "_merge.gif");
        file.createNewFile();
        return file.getAbsolutePath();
    }

    public synchronized final static String saveViewAsPng(TextView view, String name) throws IOException {
        // The drawing cache is copied into a new Bitmap before the cache is disabled and
        // destroyed, because destroying it frees the cached bitmap the copy is taken from.
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();

        String file = createPngFile(name);
        if (!FileUtils.exists(file)) {
            FileUtils.createFile(file);
        }
        // Close happens in finally so the stream is not left open if compress throws; unlike
        // extractFirstFrame, a close failure propagates as IOException.
        FileOutputStream out = new FileOutputStream(file);
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
        } finally {
            out.close();
        }
        bmp.recycle();
        return file;
    }

    /**
     * Runs one export on the calling thread and returns only after the session reports 4001 or
     * -4001, or the wait is interrupted.
     */
    private void exportVideo(Bitmap watermark, final String srcVideoPath, final String outputVideoPath, float x, float y, float w, final int videoWidth, final int videoHeight, final IMergeVideo callback, final boolean save2Album) {
        // The weight is capped at 1, e.g. 1.3 becomes 1.0; values below 0 pass unchanged.
        if (w > 1f) {
            w = 1f;
        }
        final float waterMarkWeight = w;
        LogUtil.log("kevin_msghandle", "准备合成，等待解锁");
        // The static lock serializes exports across all instances and both export methods; another
        // caller blocks here until this one leaves the block.
        synchronized (lock) {
            LogUtil.log("kevin_msghandle", "解锁了，进来合成");
            InnoAVMediaExport mediaExport = new InnoAVMediaExport(InnoMediaTypeDef.SourceType.SRC_VIDEO);
            List<InnoAVMediaClipInfo> mediaClipInfoList = new ArrayList<>();
            // One clip covering the whole source from 0 to Integer.MAX_VALUE at speed 1.0.
            mediaClipInfoList.add(new InnoAVMediaClipInfo(srcVideoPath, 0, Integer.MAX_VALUE, 1.0f));
            mediaExport.init(mediaClipInfoList, 1, 44100);
            IInnoCommonSession innoAVSession = InnoAVKitCore.createAVSession(KlCore.getContext(), InnoMediaTypeDef.SessionType.MEDIA_EDIT);
            innoAVSession.setDataSource(mediaExport.getOutput());

            InnoAVExportConfig exportConfig = null;
            // save2Album picks the 540P file preset with FILE output; otherwise a 400x400 GIF
            // preset with GIF output at 5 frames per second.
            if (save2Album) {
                exportConfig = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
            } else {
                exportConfig = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_400_400_GIF);
            }
            exportConfig.setEncodeMode(InnoMediaTypeDef.VideoEncodeMode.ENC_AR_FILL);            //从源分辨率中截取目标分辨率
            exportConfig.setVideoWidth(videoWidth);
            exportConfig.setVideoHeight(videoHeight);
            if (save2Album) {
                exportConfig.setOutType(InnoMediaTypeDef.OutType.FILE);
            } else {
                exportConfig.setOutType(InnoMediaTypeDef.OutType.GIF);
                exportConfig.setFrameRate(5);
            }
            //指定软编码
            if (videoWidth <= 480 && videoHeight <= 480) {
                // Reached only when both sides are at most 480, e.g. 480x480; a 720x480 target
                // takes the hardware branch.
                exportConfig.setVideoEncoder(InnoMediaTypeDef.VideoEncoder.SW_ENCODER);
            } else {
                // 指定采用硬编码
                exportConfig.setVideoEncoder(InnoMediaTypeDef.VideoEncoder.HW_ENCODER);
            }
            // 指定输出路径
            exportConfig.setOutPath(outputVideoPath);

            WaterMarkFilter waterMarkFilter = new WaterMarkFilter();
            List<InnoWaterMarkInfo> innoWaterMarkInfos = new ArrayList<>();

            innoWaterMarkInfos.add(new InnoWaterMarkInfo(watermark, x, y, waterMarkWeight));
            waterMarkFilter.setWaterMarks(innoWaterMarkInfos);
            innoAVSession.addFilter(waterMarkFilter);
            // The listener must take the same lock to call notifyAll, which it can only do because
            // lock.wait below releases it.
            innoAVSession.startToSave(exportConfig, new IInnoAVSessionListener() {
                @Override
                public void onSessionStatus(final int state, long value, long totalValue) {
                    // 4001: export finished, -4001: export failed
                    switch (state) {
                        case 4001: {
                            LogUtil.log("kevin_msghandle", "合成好了");
                            synchronized (lock) {
                                LogUtil.log("kevin_msghandle", "notifyall");
                                lock.notifyAll();
                            }
                            break;
                        }
                        case -4001: {
                            LogUtil.log("kevin_msghandle", "合成失败了");
                            synchronized (lock) {
                                LogUtil.log("kevin_msghandle", "notifyall");
                                lock.notifyAll();
                            }
                            break;
                        }
                    }
                    // Every status, not just the two final ones, is forwarded; notifySessionStatus
                    // acts only on 4001 and -4001.
                    notifySessionStatus(state, innoAVSession, outputVideoPath, callback);
                }
            });
            try {
                // wait releases the lock while the export runs and reacquires it after notifyAll;
                // an interrupt also ends the wait, with only a printed stack trace.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.log("kevin_msghandle", "合成完成，释放锁，通知其他线程任务进入合成");
        }
    }

    /**
     * The class monitor covers only starting the download; a new MessageFileDownloadManager is
     * made for each call and results arrive through callback.
     */
    public synchronized static void downloadMp4(String path, String url, MessageFileDownloadManager.IMessageDownload callback) {
        LogUtil.log("kevin_msghandle", "开始下载mp4");
        new MessageFileDownloadManager().download(url, path, callback);
    }

    /**
     * The jpg path is created before the video is checked, so when the video is missing or empty
     * the returned path names an empty file; callers must check its size, as MeGifHandle does.
     */
    public synchronized static String getVideoThumbnail(String url, String dstVideoPath) throws Exception {
        String thumbPath = createJpgFile(url);
        if (FileUtils.exists(dstVideoPath) && FileUtils.getFileSize(new File(dstVideoPath)) > 0) {
            // The boolean from extractFirstFrame is not used; success is judged by the file on
            // disk.
            extractFirstFrame(dstVideoPath, thumbPath);
            LogUtil.log("kevin_msghandle", "取到视频第一帧做缩略图:" + thumbPath);
        }
        return thumbPath;
    }

    private void notifySessionStatus(final int status, final IInnoCommonSession session, final String outputVideoPath, final IMergeVideo callback) {
        // The status passes through the io scheduler by an identity map and is then observed on
        // the Android main thread, so the session is destroyed and callback invoked there.
        Observable.just(status)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer integer) {

                        return integer;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {

                    @Override
                    public void call(Integer integer) {
                        // Only 4001 and -4001 destroy the session and reach the callback; any
                        // other status falls to default and does nothing.
                        switch (status) {
                            case 4001: {
                                session.destroy();
                                LogUtil.log("kevin_msghandle", "合成文字成功，生成视频：" + outputVideoPath);
                                break;
                            }

                            case -4001: {
                                session.destroy();
                                LogUtil.log("kevin_msghandle", "合成失败");
                                break;
                            }

                            default:
                                break;
                        }
                        if (status == -4001) {
                            // A null callback is allowed; the session is still destroyed above.
                            if (callback != null) {
                                callback.onError();
                            }
                        } else if (status == 4001) {
                            if (callback != null) {
                                callback.onSuccess(outputVideoPath);
                            }
                        }
                    }
                });
    }


    /**
     * Same flow as exportVideo with a second bitmap and its own position and weight; both weights
     * are capped at 1 independently, and it competes for the same static lock.
     */
    private void exportVideoDualWatermark(Bitmap watermark, String srcVideoPath, final String outputVideoPath, float x, float y, float w, Bitmap watermark2, float x2, float y2, float w2, final int videoWidth, final int videoHeight, final IMergeVideo callback, final boolean save2Album) {
        if (w > 1f) {
            w = 1f;
        }
        if (w2 > 1f) {
            w2 = 1f;
        }
        final float waterMarkWeight = w;
        final float waterMarkWeight2 = w2;
        LogUtil.log("kevin_msghandle", "准备合成，等待解锁");
        synchronized (lock) {
            LogUtil.log("kevin_msghandle", "解锁了，进来合成");
            InnoAVMediaExport mediaExport = new InnoAVMediaExport(InnoMediaTypeDef.SourceType.SRC_VIDEO);
            List<InnoAVMediaClipInfo> mediaClipInfoList = new ArrayList<>();

            mediaClipInfoList.add(new InnoAVMediaClipInfo(srcVideoPath, 0, Integer.MAX_VALUE, 1.0f));
            mediaExport.init(mediaClipInfoList, 1, 44100);
            IInnoCommonSession innoAVSession = InnoAVKitCore.createAVSession(KlCore.getContext(), InnoMediaTypeDef.SessionType.MEDIA_EDIT);
            innoAVSession.setDataSource(mediaExport.getOutput());

            InnoAVExportConfig exportConfig = null;
            if (save2Album) {
                exportConfig = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
            } else {
                exportConfig = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_400_400_GIF);
            }
            exportConfig.setEncodeMode(InnoMediaTypeDef.VideoEncodeMode.ENC_AR_FILL);            //从源分辨率中截取目标分辨率
            exportConfig.setVideoWidth(videoWidth);
            exportConfig.setVideoHeight(videoHeight);
            if (save2Album) {
                exportConfig.setOutType(InnoMediaTypeDef.OutType.FILE);
            } else {
                exportConfig.setOutType(InnoMediaTypeDef.OutType.GIF);
                exportConfig.setFrameRate(5);
            }
            //指定软编码
            if (videoWidth <= 480 && videoHeight <= 480) {
                exportConfig.setVideoEncoder(InnoMediaTypeDef.VideoEncoder.SW_ENCODER);
            } else {
                // 指定采用硬编码
                exportConfig.setVideoEncoder(InnoMediaTypeDef.VideoEncoder.HW_ENCODER);
            }
            // 指定输出路径
            exportConfig.setOutPath(outputVideoPath);

            WaterMarkFilter waterMarkFilter = new WaterMarkFilter();
            List<InnoWaterMarkInfo> innoWaterMarkInfos = new ArrayList<>();

            innoWaterMarkInfos.add(new InnoWaterMarkInfo(watermark, x, y, waterMarkWeight));
            // The two marks go to the filter in argument order, first then second.
            innoWaterMarkInfos.add(new InnoWaterMarkInfo(watermark2, x2, y2, waterMarkWeight2));
            waterMarkFilter.setWaterMarks(innoWaterMarkInfos);
            innoAVSession.addFilter(waterMarkFilter);
            innoAVSession.startToSave(exportConfig, new IInnoAVSessionListener() {
                @Override
                public void onSessionStatus(final int state, long value, long totalValue) {
                    // 4001: export finished, -4001: export failed
                    switch (state) {
                        case 4001: {
                            LogUtil.log("kevin_msghandle", "合成好了");
                            synchronized (lock) {
                                LogUtil.log("kevin_msghandle", "notifyall");
                                lock.notifyAll();
                            }
                            break;
                        }
                        case -4001: {
                            LogUtil.log("kevin_msghandle", "合成失败了");
                            synchronized (lock) {
                                LogUtil.log("kevin_msghandle", "notifyall");
                                lock.notifyAll();
                            }
                            break;
                        }
                    }
                    notifySessionStatus(state, innoAVSession, outputVideoPath, callback);
                }
            });
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.log("kevin_msghandle", "合成完成，释放锁，通知其他线程任务进入合成");
        }
    }

    /**
     * Runs exportVideo inside an RxTools2Kt task; because exportVideo blocks until the export
     * ends, the task lasts the whole export, and the result reaches the caller only through
     * callback.
     */
    public void mergeVideo(final Bitmap watermark, final String srcVideoPath, final String outputVideoPath, final float x, final float y, final float w, final int videoWidth, final int videoHeight, final IMergeVideo callback, final boolean save2Album) {
        LogUtil.logDetail("kevin_msg", "x:" + x + " y:" + y + " weight:" + w);
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                exportVideo(watermark, srcVideoPath, outputVideoPath, x, y, w, videoWidth, videoHeight, callback, save2Album);
                return null;
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        }, MsgHandleFunc.class);
    }

    /**
     * Dual-watermark counterpart of mergeVideo, logging both positions before handing off to
     * exportVideoDualWatermark.
     */
    public void mergeVideoDualWatermark(final Bitmap watermark, final String srcVideoPath, final String outputVideoPath, final float x, final float y, final float w, final Bitmap watermarkSecond, final float x2, final float y2, final float w2, final int videoWidth, final int videoHeight, final IMergeVideo callback, final boolean save2Album) {
        LogUtil.logDetail("kevin_msg", "x:" + x + " y:" + y + " weight:" + w);
        LogUtil.logDetail("kevin_msg", "second x:" + x2 + " y:" + y2 + " weight:" + w2);
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                exportVideoDualWatermark(watermark, srcVideoPath, outputVideoPath, x, y, w, watermarkSecond, x2, y2, w2, videoWidth, videoHeight, callback, save2Album);
                return null;
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        }, MsgHandleFunc.class);
    }
}
