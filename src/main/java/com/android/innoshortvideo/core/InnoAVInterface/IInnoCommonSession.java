/*
 * Declares what a media session offers: a preview view and a texture source, a filter chain that
 * can be edited, and export by saving or pushing, with status reported through
 * IInnoAVSessionListener. It also covers background music and audio post-processing, frames handed
 * out as bitmaps or pixel arrays, draft files, and logging settings.
 */
package com.android.innoshortvideo.core.InnoAVInterface;

import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoDraftInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;

/**
 * A media session: a source, a chain of filters, a preview, and saving, pushing or drafting of
 * the result.
 */
public interface IInnoCommonSession {

    void setDataPreview(InnoMediaVideoView view);

    void setDataSource(TextureFrame source);

    void addFilter(BasicFilter filter);

    void removeFilter(BasicFilter filter);

    void removeFilterAll();

    void destroy();

    /**
     * Progress, completion and failure arrive through the listener's status codes.
     */
    void startToSave(InnoAVExportConfig export, IInnoAVSessionListener listener);

    void stopSave();

    boolean isSaving();

    /**
     * Status codes for a push come from the pusher, not the 4000/4001/-4001 set.
     */
    void startPush(InnoAVExportConfig export, IInnoAVSessionListener listener);

    void stopPush();

    void setBGM(String uri);

    void setBGMVoice();

    void setAudioPostProcess(boolean open);

    void savePicture(IInnoBufferOut.IImageProcessListener listener);

    void takePhoto(IInnoBufferOut.ITakePhotoListener listener);

    void setFrameBufferCallback(IInnoBufferOut.IFrameBufferCallListener listener);

    void writeToDraft(String path);

    /**
     * Reads back a draft from a path of the kind writeToDraft takes.
     */
    InnoDraftInfo readFromDraft(String path);

    void setLogPath(String logPath, String logFileName);

    void setLogLevel(InnoMediaTypeDef.InnoLogLevel level);

    void setLogToLogcat(boolean log2Logcat);

    void setLogToFile(boolean log2File);
}
