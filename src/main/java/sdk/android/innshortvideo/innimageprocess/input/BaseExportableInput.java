package sdk.android.innshortvideo.innimageprocess.input;

import java.util.List;

import sdk.android.innshortvideo.innimageprocess.listener.ExportListener;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;
import sdk.android.innshortvideo.innimageprocess.output.IImageProcessAudioEncodeTarget;

/**
 * A source that renders its clips as fast as they can be encoded, frame after frame, at the
 * export size. The session sets the size and render mode (0 stretch, 1 fit, 2 fill), then
 * setExportListener starts the run; the subclass reports the duration, completion or failure.
 */
public abstract class BaseExportableInput extends TextureFrame {

    /** Size of the pictures the clips give, in pixels. */
    protected int imageWidth;
    protected int imageHeight;
    protected int renderMode = 1;
    /** Set when the export size or the render mode changed: the quad must be rebuilt. */
    protected boolean sizeDirty;
    protected boolean layoutDirty;

    public abstract int initSource(List<MediaClip> clips, int needResizeWidth, int needResizeHeight);

    public abstract int startExport(ExportListener exportListener);

    public abstract void cancel();

    public abstract int addMusic(String music, int start, int end);

    public abstract void setMusicVolume(float volume);

    public abstract void setAudioEncodeTarget(IImageProcessAudioEncodeTarget target);

    public abstract List<MediaClip> getClips();

    public int initExport(List<MediaClip> clips, int needResizeWidth, int needResizeHeight) {
        return initSource(clips, needResizeWidth, needResizeHeight);
    }

    public int addExportMusic(String music, int start, int end) {
        return addMusic(music, start, end);
    }

    public void setExportMusicVolume(float volume) {
        setMusicVolume(volume);
    }

    public void setRenderMode(int mode) {
        if (renderMode != mode) {
            renderMode = mode;
            layoutDirty = true;
        }
    }

    public void setExportSize(int width, int height) {
        if (getWidth() != width || getHeight() != height) {
            setRenderSize(width, height);
            sizeDirty = true;
        }
    }

    /**
     * Starts the export; a source that cannot start reports the failure at once.
     */
    public void setExportListener(ExportListener exportListener) {
        int result = startExport(exportListener);
        if (result != 0 && exportListener != null) {
            exportListener.onExportFailed(new IllegalStateException("export cannot start: " + result));
        }
    }

    /**
     * Places the picture in the export frame by the render mode; an odd rotation swaps its sides.
     */
    protected void updateVertices() {
        if (imageWidth <= 0 || imageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float srcRatio = curRotation % 2 == 0 ? imageWidth / (float) imageHeight : imageHeight / (float) imageWidth;
        float dstRatio = getWidth() / (float) getHeight();
        float sx = 1f;
        float sy = 1f;
        if (renderMode == 1) {
            if (srcRatio > dstRatio) {
                sy = dstRatio / srcRatio;
            } else {
                sx = srcRatio / dstRatio;
            }
        } else if (renderMode == 2) {
            if (srcRatio > dstRatio) {
                sx = srcRatio / dstRatio;
            } else {
                sy = dstRatio / srcRatio;
            }
        }
        setRenderVertices(new float[]{-sx, -sy, sx, -sy, -sx, sy, sx, sy});
    }
}
