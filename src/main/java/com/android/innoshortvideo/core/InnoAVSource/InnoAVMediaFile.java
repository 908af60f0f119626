/*
 * Wraps one playable media source for preview (a video, an album of clips, or a GIF) chosen by the
 * source type, and exposes it as a texture frame. init or update turn the clip list into media
 * clips; when none are usable, init returns -1 and update changes nothing. addMusic checks the
 * music file and range before passing them on. The playback calls are passed straight through to
 * the wrapped media object.
 */
package com.android.innoshortvideo.core.InnoAVSource;

import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sdk.android.innshortvideo.innimageprocess.media.MediaClip;
import sdk.android.innshortvideo.innimageprocess.input.GLAlbum;
import sdk.android.innshortvideo.innimageprocess.input.GifIteratorInput;
import sdk.android.innshortvideo.innimageprocess.input.IGLMediaFile;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;
import sdk.android.innshortvideo.innimageprocess.input.VideoMediaFile;
import sdk.android.innshortvideo.innimageprocess.listener.PlayerProgressListener;

public class InnoAVMediaFile {

    private IGLMediaFile mMediaFile;

    public InnoAVMediaFile(InnoMediaTypeDef.SourceType type) {
        if (type == InnoMediaTypeDef.SourceType.SRC_VIDEO) {
            mMediaFile = new VideoMediaFile();
        } else if (type == InnoMediaTypeDef.SourceType.SRC_ALBUM) {
            mMediaFile = new GLAlbum();
        } else {
            mMediaFile = new GifIteratorInput();
        }
    }

    /**
     * Uses the same clip rules as the export wrapper, a bitmap first and otherwise a non-empty
     * existing file, but returns null in place of an empty list so that callers can stop early.
     */
    private List<MediaClip> convertClips(List<InnoAVMediaClipInfo> clipList) {
        List<MediaClip> medias = new ArrayList<>(clipList.size());
        for (InnoAVMediaClipInfo info : clipList) {
            if(info.getBitmap() != null){
                medias.add(new MediaClip(info.getBitmap(), info.getStartTime(), info.getEndTime(), info.getVolume()));
            }else{
                File file = new File(info.getPath());
                if(file.exists() && file.length() >0){
                    medias.add(new MediaClip(info.getPath(), info.getStartTime(), info.getEndTime(), info.getVolume()));
                }
            }
        }
        if (medias.size() == 0) {
            return null;
        }
        return medias;
    }

    public int addMusic(String uri, int startPosition, int endPosition) {
        // A null uri skips the checks and is forwarded as it is.
        if (uri != null) {
            File file = new File(uri);
            if (!file.exists()) {
                return -1;
            }
            // A range of 5000 to 3000, or any range whose end is 0, is refused with -2.
            if (endPosition < startPosition || endPosition == 0){
                return -2;
            }
        }
        return mMediaFile.addMusic(uri, startPosition, endPosition);
    }

    public TextureFrame getOutput() {
        // The cast requires the media object built in the constructor to also be a TextureFrame.
        return (TextureFrame) mMediaFile;
    }

    public int init(List<InnoAVMediaClipInfo> clipList) {
        List<MediaClip> medias = convertClips(clipList);
        if (medias == null){
            return -1;
        }
        return mMediaFile.init(medias);
    }

    public void pause() {
        mMediaFile.pause();
    }

    public void release() {
        mMediaFile.release();
    }

    public void reset() {
        mMediaFile.reset();
    }

    public void resume() {
        mMediaFile.resume();
    }

    public int start() {
        return mMediaFile.start();
    }

    public void setPlayerProgressListener(PlayerProgressListener listener) {
        mMediaFile.setPlayerProgressListener(listener);
    }

    public void update(List<InnoAVMediaClipInfo> clipList) {
        List<MediaClip> medias = convertClips(clipList);
        if (medias == null) {
            return;
        }
        mMediaFile.update(medias);
    }

    public void setVolume(float volume) {
        mMediaFile.setVolume(volume);
    }

    public void setMusicVolume(float volume) {
        mMediaFile.setMusicVolume(volume);
    }
}
