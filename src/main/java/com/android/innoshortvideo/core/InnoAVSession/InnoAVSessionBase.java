/*
 * Base class for sessions that hold one texture source, a filter manager and a preview view, and
 * keep the preview bound to the end of the processing chain. setDataSource builds a new filter
 * manager around an empty FilterChain that has no output renderer. After that, each filter edit
 * goes through the manager and then through changePipeline, which rebinds the preview. The view
 * callback passes size and render-mode changes to the source according to its concrete type.
 * Drafts are written as JSON under "mediaSrc", holding resources, optional music and filters, and
 * readFromDraft parses the same layout back into an InnoDraftInfo.
 */
package com.android.innoshortvideo.core.InnoAVSession;

import android.content.Context;

import com.android.innoshortvideo.core.InnoAVFilter.InnoEngineFilter;
import com.android.innoshortvideo.core.InnoAVFilter.InnoLookupFilter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoBufferOut;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMusicInfo;
import com.android.innoshortvideo.core.InnoAVUtils.InnoDraftInfo;
import com.android.innoshortvideo.core.InnoAVUtils.InnoLog;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.IRenderViewCallbackInternal;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.android.innshortvideo.innimageprocess.gl.GLProcessContext;
import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.filter.engine.EngineFilter;
import sdk.android.innshortvideo.innimageprocess.input.GLAlbum;
import sdk.android.innshortvideo.innimageprocess.input.GLImageCamera;
import sdk.android.innshortvideo.innimageprocess.input.GifIteratorInput;
import sdk.android.innshortvideo.innimageprocess.input.ImagePicture;
import sdk.android.innshortvideo.innimageprocess.input.MusicSource;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;
import sdk.android.innshortvideo.innimageprocess.input.VideoMediaFile;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;

public abstract class InnoAVSessionBase implements IInnoCommonSession {

    public static final String TAG = "InnoCommonSession";

    /**
     * Null until setDataSource; the view callback, applyRenderMode and the filter edit methods
     * return early or skip rebinding while it is null.
     */
    protected TextureFrame source = null;
    protected InnoMediaVideoView preview = null;
    /**
     * Null until setDataSource, so filter edits made before a source is set are ignored.
     */
    protected InnoFilterManager filterManager = null;
    protected InnoLookupFilter lookupFilter;

    /**
     * Last size reported by the view callback; both stay 0 until the first report that arrives
     * while a source is set.
     */
    protected int viewWidth = 0;
    protected int viewHeight = 0;

    /**
     * Updated from the view callback; setDataSource reads the mode from the preview, not from this
     * field.
     */
    protected InnoMediaTypeDef.RenderMode renderMode = InnoMediaTypeDef.RenderMode.PRESERVE_AR_FIT;

    protected Context context;

    public InnoAVSessionBase(Context context) {
        this.context = context;
    }

    // 预览窗口大小改变后，调用，更新相关数据
    protected IRenderViewCallbackInternal.IInnoViewCallBack viewCallback = new IRenderViewCallbackInternal.IInnoViewCallBack() {
        // Each source type takes the size in its own way: a picture or a music source sets an
        // aspect, and a camera sets a render size. Any other source type only has the size stored
        // in the fields.
        @Override
        public void InnoViewSizeUpdated(int width, int height) {
            // With no source the reported size is dropped, and viewWidth and viewHeight keep their
            // old values.
            if (source == null) {
                return;
            }
            if (source instanceof ImagePicture) {
                ((ImagePicture) source).setSrcRenderAspect(width, height);
            } else if (source instanceof MusicSource) {
                ((MusicSource) source).setSrcRenderAspect(width, height);
            } else if (source instanceof GLImageCamera) {
                ((GLImageCamera) source).setSrcRenderSize(width, height);
            }
            // An active picture is started again after its aspect changes.
            if (source instanceof ImagePicture && ((ImagePicture) source).isActive()) {
                ((ImagePicture) source).start();
            }
            viewWidth = width;
            viewHeight = height;
        }

        @Override
        public void InnoViewRenderModeUpdated(InnoMediaTypeDef.RenderMode renderMode) {
            // Stored before it is applied, so the field follows the view even when applyRenderMode
            // returns early because no source is set.
            InnoAVSessionBase.this.renderMode = renderMode;
            applyRenderMode(renderMode);
        }
    };

    /**
     * Maps the mode to the integer code the sources take: STRETCH 0, PRESERVE_AR_FIT 1,
     * PRESERVE_AR_FILL 2. For example, FILL passes 2 to updateRenderMode. Any other enum value
     * leaves the source unchanged. Of the three source types, only ImagePicture is started again
     * after the update.
     */
    private void applyRenderMode(InnoMediaTypeDef.RenderMode renderMode) {
        int preserveAr;
        if (source == null) {
            return;
        }
        switch (renderMode) {
            case STRETCH:
                preserveAr = 0;
                break;
            case PRESERVE_AR_FIT:
                preserveAr = 1;
                break;
            case PRESERVE_AR_FILL:
                preserveAr = 2;
                break;
            default:
                return;
        }
        if (source instanceof ImagePicture) {
            ((ImagePicture) source).updateRenderMode(preserveAr);
            ((ImagePicture) source).start();
        } else if (source instanceof MusicSource) {
            ((MusicSource) source).updateRenderMode(preserveAr);
        } else if (source instanceof GLImageCamera) {
            ((GLImageCamera) source).updateRenderMode(preserveAr);
        }
    }

    /**
     * Unbinds the previous preview and clears its callback so it no longer gets frames or size
     * events. ivv must be non-null because its callback is set at once. Rebinding happens only
     * when both a source and a manager exist.
     */
    @Override
    public void setDataPreview(InnoMediaVideoView ivv) {
        if (preview != null) {
            preview.bindToImageProcessSource(null);
            preview.setInnoViewCallback(null);
        }

        this.preview = ivv;
        this.preview.setInnoViewCallback(viewCallback);

        if (source != null && filterManager != null) {
            changePipeline();
        }
    }

    /**
     * Each call replaces filterManager with a new one around an empty chain, so filters added for
     * an earlier source are no longer in the session's list. The render mode comes from the
     * preview, so a new source takes the view's current mode.
     */
    @Override
    public void setDataSource(TextureFrame source) {
        this.source = source;
        filterManager = new InnoFilterManager(new FilterChain(new ArrayList<BasicFilter>(), source, null));

        if (preview != null) {
            applyRenderMode(preview.getRenderMode());
            changePipeline();
        }
    }

    /**
     * When the source is null the filter is still recorded, but the preview is not rebound.
     */
    @Override
    public void addFilter(BasicFilter filter) {
        if (filterManager != null) {
            filterManager.addFilter(filter);

            if (source != null) {
                changePipeline();
            }
        }
    }

    @Override
    public void removeFilter(BasicFilter filter) {
        if (filterManager != null) {
            filterManager.removeFilter(filter);

            if (source != null) {
                changePipeline();
            }
        }
    }

    @Override
    public void removeFilterAll() {
        if (filterManager != null) {
            filterManager.removeFilterAll();

            if (source != null) {
                changePipeline();
            }
        }
    }

    /**
     * Detaches and releases the source and each listed filter through GLProcessContext, then
     * unbinds the preview. The fields themselves are left set.
     */
    @Override
    public void destroy() {
        if (this.source != null) {
            this.source.removeAllTarget();
            GLProcessContext.getInstance().release(this.source);
        }

        if (filterManager != null) {
            for (BasicFilter filter : filterManager.listFilters()) {
                filter.removeAllTarget();
                GLProcessContext.getInstance().release(filter);
            }
        }

        if (this.preview != null) {
            this.preview.bindToImageProcessSource(null);
        }
    }

    @Override
    public void startToSave(InnoAVExportConfig export, IInnoAVSessionListener listener) {

    }

    @Override
    public void stopSave() {

    }

    @Override
    public boolean isSaving() {
        return false;
    }

    @Override
    public void startPush(InnoAVExportConfig export, IInnoAVSessionListener listener) {

    }

    @Override
    public void stopPush() {

    }

    @Override
    public void setBGM(String uri) {

    }

    @Override
    public void setBGMVoice() {

    }

    @Override
    public void setAudioPostProcess(boolean open) {

    }

    @Override
    public void savePicture(IInnoBufferOut.IImageProcessListener listener) {

    }

    @Override
    public void takePhoto(IInnoBufferOut.ITakePhotoListener listener) {

    }

    @Override
    public void setFrameBufferCallback(IInnoBufferOut.IFrameBufferCallListener listener) {

    }

    /**
     * The file holds one object, {"mediaSrc": {...}}, filled by fillDraftObject. File, JSON and
     * I/O errors are only printed.
     */
    @Override
    public void writeToDraft(String path) {
        try (FileOutputStream fos = new FileOutputStream(path)) {
            JSONObject jsonRoot = new JSONObject();
            JSONObject json = new JSONObject();
            fillDraftObject(json);

            jsonRoot.put("mediaSrc", json);

            fos.write(jsonRoot.toString().getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * srcType depends on the source type. A video gives one resource covering 0..Long.MAX_VALUE
     * together with its volume. An album gives one resource per clip with the clip's own range. A
     * gif gives one per clip with the full range and no volume. Any other source gets no srcType
     * and an empty resources array.
     */
    private void fillDraftObject(JSONObject json) throws JSONException {
        JSONArray resourceJsonArray = new JSONArray();
        TextureFrame source = this.source;

        if (source instanceof VideoMediaFile) {
            VideoMediaFile videoMediaFile = (VideoMediaFile) this.source;
            String srcFilePath = videoMediaFile.getFilePath();
            json.put("srcType", "video");

            JSONObject mediaClipJObj = new JSONObject();
            mediaClipJObj.put("path", srcFilePath);
            mediaClipJObj.put("startTime", 0);
            mediaClipJObj.put("endTime", Long.MAX_VALUE);
            mediaClipJObj.put("volume", videoMediaFile.getVolume());
            resourceJsonArray.put(mediaClipJObj);
        } else if (source instanceof GLAlbum) {
            GLAlbum glAlbum = (GLAlbum) this.source;
            List<MediaClip> mediaClipList = glAlbum.getClips();
            json.put("srcType", "album");

            for (MediaClip clip : mediaClipList) {
                JSONObject mediaClipJObj = new JSONObject();
                mediaClipJObj.put("path", clip.getPath());
                mediaClipJObj.put("startTime", clip.getStartTime());
                mediaClipJObj.put("endTime", clip.getEndTime());
                resourceJsonArray.put(mediaClipJObj);
            }
        } else if (source instanceof GifIteratorInput) {
            GifIteratorInput gifInput = (GifIteratorInput) this.source;
            List<MediaClip> mediaClipList = gifInput.getClips();
            json.put("srcType", "gif");

            for (MediaClip clip : mediaClipList) {
                JSONObject mediaClipJObj = new JSONObject();
                mediaClipJObj.put("path", clip.getPath());
                mediaClipJObj.put("startTime", 0);
                mediaClipJObj.put("endTime", Long.MAX_VALUE);
                resourceJsonArray.put(mediaClipJObj);
            }
        }

        source = this.source;
        // Music is checked on its own, apart from the chain above, and is written only when the
        // music path is non-empty.
        if (source instanceof MusicSource) {
            MusicSource musicSource = (MusicSource) this.source;
            String musicPath = musicSource.getMusicPath();
            if (musicPath != null && !musicPath.isEmpty()) {
                JSONObject musicJObj = new JSONObject();
                musicJObj.put("path", musicPath);
                musicJObj.put("startTime", musicSource.getStartPosition());
                musicJObj.put("endTime", musicSource.getEndPosition());
                musicJObj.put("volume", musicSource.getMusicVolume());
                json.put("music", musicJObj);
            }
        }

        // Filters are written in chain order. A filter that is neither lut nor engine is written
        // as an empty object, so the array positions still match the filter order.
        ArrayList<BasicFilter> filters = filterManager.listFilters();
        JSONArray filtersJsonArray = new JSONArray();
        for (BasicFilter filter : filters) {
            JSONObject filterJObj = new JSONObject();
            if (filter instanceof InnoLookupFilter) {
                InnoLookupFilter lookupFilter = (InnoLookupFilter) filter;
                String lookupPath = lookupFilter.getLookupPath();
                long lookupStartTime = lookupFilter.getStartTime();
                long lookupEndTime = lookupFilter.getEndTime();
                filterJObj.put("type", "lut");
                filterJObj.put("subType", 0);
                filterJObj.put("resPath", lookupPath);
                filterJObj.put("startTime", lookupStartTime);
                filterJObj.put("endTime", lookupEndTime);
            } else if (filter instanceof InnoEngineFilter) {
                InnoEngineFilter engineFilter = (InnoEngineFilter) filter;
                filterJObj.put("type", "engine");
                String enginePath = engineFilter.getEffectPath();
                String engineRootPath = engineFilter.getRootPath();
                // When both the effect path and the root path are set, the filter is saved as a
                // JSON effect with those paths; otherwise only its effect type is saved.
                if (enginePath != null && engineRootPath != null) {
                    filterJObj.put("subType", EngineFilter.InnoEngineEffectType.InnoEngineEffect_JSON.id);
                    filterJObj.put("effectPath", enginePath);
                    filterJObj.put("rootPath", engineRootPath);
                } else {
                    filterJObj.put("subType", engineFilter.getEffectType());
                }
                long engineStartTime = engineFilter.getStartTime();
                long engineEndTime = engineFilter.getEndTime();
                filterJObj.put("startTime", engineStartTime);
                filterJObj.put("endTime", engineEndTime);
            }

            filtersJsonArray.put(filterJObj);
        }

        json.put("resources", resourceJsonArray);
        json.put("filters", filtersJsonArray);
    }

    /**
     * Returns null when the file is missing, when no context is set, or on any read or JSON error.
     * A missing "mediaSrc", "resources" or "filters" entry yields null, which the parse helpers
     * dereference; that NullPointerException is caught here, so the result is null as well.
     */
    @Override
    public InnoDraftInfo readFromDraft(String path) {
        File draftFile = new File(path);
        if (!draftFile.exists()) {
            return null;
        }

        if (context == null) {
            return null;
        }

        InnoDraftInfo draftInfo = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(draftFile));
            StringBuilder content = new StringBuilder();
            // Lines are joined with no separator, which is harmless for JSON but drops newlines
            // inside it.
            String line = reader.readLine();
            while (line != null) {
                content.append(line);
                line = reader.readLine();
            }

            String jsonContent = content.toString();
            reader.close();

            JSONObject jsonRoot = new JSONObject(jsonContent);
            JSONObject json = jsonRoot.optJSONObject("mediaSrc");

            List<InnoAVMediaClipInfo> resources = parseClips(json.optJSONArray("resources"));
            JSONArray filtersJSONArray = json.optJSONArray("filters");
            List<BasicFilter> filters = parseFilters(context, filtersJSONArray);
            InnoAVMusicInfo music = parseMusic(json);

            draftInfo = new InnoDraftInfo(filters, resources, music);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return draftInfo;
    }

    /**
     * Missing fields take optX defaults: "" for path, 0 for the times, and NaN for volume. Album
     * and gif entries have no volume, so they come back with a float NaN volume.
     */
    private List<InnoAVMediaClipInfo> parseClips(JSONArray resourcesJSONArray) {
        List<InnoAVMediaClipInfo> resources = new ArrayList<>(resourcesJSONArray.length());
        for (int i = 0; i < resourcesJSONArray.length(); i++) {
            JSONObject resourceJObj = resourcesJSONArray.optJSONObject(i);
            String resource = resourceJObj.optString("path");
            int startTime = resourceJObj.optInt("startTime");
            int endTime = resourceJObj.optInt("endTime");
            double volume = resourceJObj.optDouble("volume");
            InnoAVMediaClipInfo clip = new InnoAVMediaClipInfo(resource, startTime, endTime, (float) volume);
            resources.add(clip);
        }

        return resources;
    }

    /**
     * Returns null when the draft has no "music" object.
     */
    private InnoAVMusicInfo parseMusic(JSONObject root) {
        JSONObject musicJObj = root.optJSONObject("music");
        InnoAVMusicInfo musicInfo = null;
        if (musicJObj != null) {
            musicInfo = new InnoAVMusicInfo(musicJObj.optString("path"),
                musicJObj.optInt("startTime"),
                musicJObj.optInt("endTime"),
                (float)musicJObj.optDouble("volume"));
        }

        return musicInfo;
    }

    /**
     * Entries whose type is neither "lut" nor "engine" are skipped, so the list can be shorter
     * than the array; an empty object written for an unsupported filter disappears here.
     */
    private List<BasicFilter> parseFilters(Context context, JSONArray filtersJSONArray) {
        List<BasicFilter> filters = new ArrayList<>(filtersJSONArray.length());
        for (int i = 0; i < filtersJSONArray.length(); i++) {
            JSONObject filterJObj = filtersJSONArray.optJSONObject(i);
            String filterType = filterJObj.optString("type");
            int filterEffectType = filterJObj.optInt("subType");
            long filterStartTime = filterJObj.optLong("startTime");
            long filterEndTime = filterJObj.optLong("endTime");
            if ("lut".equals(filterType)) {
                String path = filterJObj.optString("resPath");
                InnoLookupFilter lookupFilter = new InnoLookupFilter(context);
                lookupFilter.setLookup(path);
                lookupFilter.setStartTime(filterStartTime);
                lookupFilter.setEndTime(filterEndTime);
                filters.add(lookupFilter);
            } else if ("engine".equals(filterType)) {
                InnoEngineFilter engineFilter = new InnoEngineFilter();
                engineFilter.setStartTime(filterStartTime);
                engineFilter.setEndTime(filterEndTime);
                // The JSON effect is matched by the enum's id field. Any other subType is used as
                // an ordinal index into InnoEngineEffectType.values(), so it must lie within
                // 0..values().length-1.
                if (filterEffectType == EngineFilter.InnoEngineEffectType.InnoEngineEffect_JSON.id) {
                    String effectPath = filterJObj.optString("effectPath");
                    String rootPath = filterJObj.optString("rootPath");
                    engineFilter.setEnginePath(context, effectPath, rootPath);
                } else {
                    engineFilter.addEffectType(EngineFilter.InnoEngineEffectType.values()[filterEffectType]);
                }
                filters.add(engineFilter);
            }
        }

        return filters;
    }

    /**
     * The four log setters below only forward to InnoLog's static settings.
     */
    @Override
    public void setLogPath(String logPath, String logFileName) {
        InnoLog.setLogFilePath(logPath, logFileName);
    }

    @Override
    public void setLogLevel(InnoMediaTypeDef.InnoLogLevel level) {
        InnoLog.setLogLevel(level);
    }

    @Override
    public void setLogToLogcat(boolean log2Logcat) {
        InnoLog.setLog2logcat(log2Logcat);
    }

    @Override
    public void setLogToFile(boolean log2File) {
        InnoLog.setLog2File(log2File);
    }

    // Binds the preview to the last filter of the chain, or to the source when there is none
    protected void changePipeline() {
        // Only rebinds the preview; the source-to-filter links belong to the manager. Callers run
        // this only when filterManager is set.
        ArrayList<BasicFilter> filterList = filterManager.listFilters();
        if (filterList.size() > 0) {
            TextureFrame target = filterList.get(filterList.size() - 1);
            if (preview != null) {
                preview.bindToImageProcessSource(target);
            }
        } else {
            if (preview != null) {
                preview.bindToImageProcessSource(source);
            }
        }
    }
}
