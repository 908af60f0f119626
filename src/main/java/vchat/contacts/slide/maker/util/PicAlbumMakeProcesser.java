/*
 * Wraps the short-video SDK to turn a list of image paths and an effect JSON into an album video,
 * first as a live preview and then as an exported MP4 file. init must run first: it parses the
 * effect description into engineInfo and creates the preview session and media source.
 * setupPreview then binds these to a view, attaches the effect filter and starts playback. The
 * clip time points in engineInfo drive buildClipInfos for both setupPreview and updateClips.
 * exportDraft writes the preview session to a draft file and reads it back into a separate export
 * session, so the exported file carries the preview's clips, music and filters plus a watermark.
 */
package vchat.contacts.slide.maker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.innoshortvideo.core.InnoAVFilter.InnoEngineFilter;
import com.android.innoshortvideo.core.InnoAVFilter.WaterMarkFilter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVMediaExport;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVMediaFile;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMusicInfo;
import com.android.innoshortvideo.core.InnoAVUtils.InnoDraftInfo;
import com.android.innoshortvideo.core.InnoAVUtils.InnoEffectEngineInfo;
import com.android.innoshortvideo.core.InnoAVUtils.InnoWaterMarkInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;

import vchat.contacts.R;

/**
 * 创建图片相册的内容
 */
public class PicAlbumMakeProcesser {
    /**
     * Parsed by init; if it is null or has no time points, buildClipInfos returns an empty list.
     */
    InnoEffectEngineInfo.EngineInfoClass engineInfo;
    /**
     * True only after the source's init and start in setupPreview both returned 0; resume does
     * nothing until then.
     */
    boolean started = false;
    String rootPath;
    String jsonPath;
    List<String> clipPaths;
    private IInnoCommonSession mediaSession;
    /**
     * Holds at most one export at a time; cancelExport destroys it and sets it back to null.
     */
    private IInnoCommonSession exportSession;
    private InnoEngineFilter engineFilter;
    private InnoAVMediaFile mediaFile;

    public PicAlbumMakeProcesser(String rootPath, String jsonPath, List<String> clipPaths) {
        this.rootPath = rootPath;
        this.jsonPath = jsonPath;
        this.clipPaths = clipPaths;
    }

    /**
     * Pairs the i-th clip path with the i-th time point, e.g. two paths with points 0–2000 and
     * 2000–4000 give two clips over those ranges. The loop runs over clipPaths, so the effect must
     * define at least as many time points as there are paths.
     */
    private ArrayList<InnoAVMediaClipInfo> buildClipInfos() {
        ArrayList<InnoAVMediaClipInfo> clipInfoArrayList = new ArrayList<>();
        if (engineInfo != null && engineInfo.mClipTimePoints != null && engineInfo.mClipTimePoints.length > 0) {
            for (int i = 0; i < clipPaths.size(); i++) {
                InnoEffectEngineInfo.ClipTimePoint point = engineInfo.mClipTimePoints[i];
                clipInfoArrayList.add(new InnoAVMediaClipInfo(clipPaths.get(i), point.mStartTime, point.mEndTime, 1f));
            }
        }
        return clipInfoArrayList;
    }

    /**
     * Null-guarded, so calling it when no export exists, or calling it twice, does nothing.
     */
    public void cancelExport() {
        if (exportSession != null) {
            exportSession.destroy();
            exportSession = null;
        }
    }

    /**
     * Frees the source, the preview session and the effect filter, then any running export; only
     * exportSession is reset to null.
     */
    public void release() {
        if (mediaFile != null) {
            mediaFile.release();
        }
        if (mediaSession != null) {
            mediaSession.destroy();
        }
        if (engineFilter != null) {
            engineFilter.release();
        }
        cancelExport();
    }

    public void pause() {
        if (mediaFile != null) {
            mediaFile.pause();
        }
    }

    public void resume() {
        // The started check keeps resume from acting on a source whose start failed or never ran.
        if (mediaFile != null && started) {
            mediaFile.resume();
        }
    }

    /**
     * 初始化动效数据
     */
    public void init(Context context) {
        LogUtil.log("robin_source", "Json Path :" + jsonPath + "===> root path:" + rootPath);
        // The parse result may be null, and every later use of engineInfo checks for that.
        engineInfo = new InnoEffectEngineInfo().parseEffectInfo(context, jsonPath, rootPath);

        mediaSession = InnoAVKitCore
                .createAVSession(context, InnoMediaTypeDef.SessionType.MEDIA_EDIT);
        mediaFile = new InnoAVMediaFile(InnoMediaTypeDef.SourceType.SRC_ALBUM);
        if (engineInfo != null && engineInfo.mBgm != null) {
            // The effect's background music is added over the widest range the int allows, from 0
            // to Integer.MAX_VALUE.
            mediaFile.addMusic(engineInfo.mBgm, 0, Integer.MAX_VALUE);
        }
    }

    /**
     * Must follow init, since it uses mediaSession and mediaFile without null checks.
     */
    public void setupPreview(InnoMediaVideoView view) {
        view.setViewType(1);
        view.setRenderMode(InnoMediaTypeDef.RenderMode.PRESERVE_AR_FILL);
        mediaSession.setDataSource(mediaFile.getOutput());
        mediaSession.setDataPreview(view);

        ArrayList<InnoAVMediaClipInfo> clips = buildClipInfos();
        // The effect filter is attached to the session before the source is initialized and
        // started.
        if (engineInfo != null && jsonPath != null && rootPath != null) {
            engineFilter = new InnoEngineFilter();
            engineFilter.setEnginePath(KlCore.getContext(), jsonPath, rootPath);
            mediaSession.addFilter(engineFilter);
        }
        int errcode = mediaFile.init(clips);
        // start is attempted only when the source's init returned 0.
        if (errcode == 0) {
            errcode = mediaFile.start();
            started = errcode == 0;
        }
    }

    /**
     * Rebuilds the clips from the new paths using the time points parsed earlier, then resets,
     * updates and restarts the existing source in place.
     */
    public void updateClips(ArrayList<String> clips) {
        clipPaths = clips;
        ArrayList<InnoAVMediaClipInfo> clipInfoArrayList = buildClipInfos();
        mediaFile.reset();
        mediaFile.update(clipInfoArrayList);
        mediaFile.start();
    }

    public boolean exportDraft(Context context, String draftPath, String outputPath, IInnoAVSessionListener listener) {
        try {
            // The draft captures the current preview session, so a preview must have been set up
            // before exporting.
            mediaSession.writeToDraft(draftPath);

            // Destroys any earlier export before creating its replacement.
            cancelExport();
            exportSession = InnoAVKitCore.createAVSession(context,
                    InnoMediaTypeDef.SessionType.MEDIA_EDIT);
            InnoDraftInfo info = exportSession.readFromDraft(draftPath);
            // A null draft skips the export and falls through to the cleanup and false at the end.
            if (info != null) {
                InnoAVMediaExport fExport = new InnoAVMediaExport(InnoMediaTypeDef.SourceType.SRC_ALBUM);
                fExport.init(info.getClips(), 1, 44100);

                InnoAVMusicInfo musicInfo = info.getMusicInfo();
                if (musicInfo != null) {
                    int errCode = fExport.addMusic(musicInfo.getPath(), musicInfo.getStartTime(), musicInfo.getEndTime());
                    // A music error is only logged; the export continues.
                    if (errCode != 0) {
                        Log.i("mira", "add music error: " + errCode);
                    }
                    fExport.setMusicVolume(musicInfo.getVolume());
                }

                exportSession.setDataSource(fExport.getOutput());
                List<BasicFilter> filterList = info.getFilters();
                if (null != filterList && !filterList.isEmpty()) {
                    for (BasicFilter filter : filterList) {
                        exportSession.addFilter(filter);
                    }
                }

                InnoAVExportConfig config = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_360P_ALBUM);
                config.setOutType(InnoMediaTypeDef.OutType.FILE);
                config.setOutPath(outputPath);
                config.setEncodeMode(InnoMediaTypeDef.VideoEncodeMode.ENC_AR_FILL);
                //增加水印
                WaterMarkFilter markFilter = new WaterMarkFilter();
                List<InnoWaterMarkInfo> markInfos = new ArrayList<>();
                Bitmap bitmapDrawable = BitmapFactory.decodeResource(KlCore.getContext().getResources(),
                        R.mipmap.me_record_edit_water_mark);
                InnoWaterMarkInfo markInfo = new InnoWaterMarkInfo(bitmapDrawable,
                        0.05f, 0.03f, 0.2f);
                markInfos.add(markInfo);
                markFilter.setWaterMarks(markInfos);
                exportSession.addFilter(markFilter);
                // The SDK then reports progress and outcome through listener, so true here means
                // only that saving began.
                exportSession.startToSave(config, listener);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an exception or a null draft; any partly built export session is destroyed
        // before returning false.
        cancelExport();
        return false;
    }
}
