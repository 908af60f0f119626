/*
 * Builds an exportable input from a list of clips and optional music for the export path, picking
 * the video, album or GIF input type from the source type. init first turns each clip into a media
 * clip and then hands all of them, with the target resolution, to the input. getOutput exposes
 * that input as the frame source.
 */
package com.android.innoshortvideo.core.InnoAVSource;

import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sdk.android.innshortvideo.innimageprocess.input.AlbumExportInput;
import sdk.android.innshortvideo.innimageprocess.input.BaseExportableInput;
import sdk.android.innshortvideo.innimageprocess.input.GifExportInput;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;
import sdk.android.innshortvideo.innimageprocess.input.VideoExportInput;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;

public class InnoAVMediaExport {

    private BaseExportableInput mExport;

    /**
     * Any type other than SRC_VIDEO or SRC_ALBUM, including null, gets the GIF input.
     */
    public InnoAVMediaExport(InnoMediaTypeDef.SourceType type) {
        if (type == InnoMediaTypeDef.SourceType.SRC_VIDEO) {
            mExport = new VideoExportInput();
        } else if (type == InnoMediaTypeDef.SourceType.SRC_ALBUM) {
            mExport = new AlbumExportInput();
        } else {
            mExport = new GifExportInput();
        }
    }

    public int addMusic(String uri, int startPoint, int endPoint) {
        return mExport.addExportMusic(uri, startPoint, endPoint);
    }

    public TextureFrame getOutput() {
        return mExport;
    }

    /**
     * Clips that fail the checks below are dropped without notice, and the list that remains is
     * still passed on even when empty; the return value comes from initExport.
     */
    public int init(List<InnoAVMediaClipInfo> clipList, int resolutionWidth, int resolutionHeight) {
        List<MediaClip> medias = new ArrayList<>(clipList.size());
        for (InnoAVMediaClipInfo info : clipList) {
            // A clip that has a bitmap is used as is, and its path is ignored.
            if(info.getBitmap() != null){
                medias.add(new MediaClip(info.getBitmap(), info.getStartTime(), info.getEndTime(), info.getVolume()));
            }else{
                File file = new File(info.getPath());
                // A path clip is kept only when its file exists and is not empty.
                if(file.exists() && file.length() >0){
                    medias.add(new MediaClip(info.getPath(), info.getStartTime(), info.getEndTime(), info.getVolume()));
                }
            }
        }
        return mExport.initExport(medias, resolutionWidth, resolutionHeight);
    }

    public void setMusicVolume(float volume){
        mExport.setExportMusicVolume(volume);
    }
}
