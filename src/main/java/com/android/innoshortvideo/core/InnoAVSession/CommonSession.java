/*
 * Runs a camera session whose output goes to a preview view and, while saving or pushing, to a
 * MediaCoreExport encoder. startSession switches the GLImageCamera source to the export size and
 * attaches a texture output to the tail of the filter chain. Audio comes either from a
 * background-music decoder or from microphone capture. stopInternal undoes these steps and
 * restores the view render mode. Each texture arriving in textureOut goes to the exporter after
 * enough music has been decoded to reach its time, and export callbacks reach the session listener
 * as status codes posted through HandlerListener.
 */
package com.android.innoshortvideo.core.InnoAVSession;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.util.Log;

import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoBufferOut;
import com.android.innoshortvideo.core.InnoAVUtils.HandlerListener;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoMediaUtils;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.brinotia.media.core.IMediaCoreExport;
import com.brinotia.media.core.IMediaCoreExportListener;
import com.brinotia.media.core.MediaCoreExport;
import com.brinotia.media.core.demuxer.MusicDecoder;
import com.brinotia.media.core.demuxer.ReadResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import sdk.android.innshortvideo.innimageprocess.gl.GLProcessContext;
import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.input.AudioCapture;
import sdk.android.innshortvideo.innimageprocess.input.GLImageCamera;
import sdk.android.innshortvideo.innimageprocess.output.IImageProcessAudioEncodeTarget;
import sdk.android.innshortvideo.innimageprocess.output.ImageProcessBufferOut;
import sdk.android.innshortvideo.innimageprocess.output.ImageProcessTextureOut;

public class CommonSession extends InnoAVSessionBase implements IMediaCoreExportListener, IImageProcessAudioEncodeTarget,
        ImageProcessBufferOut.GLFrameBufferOutListener,ImageProcessBufferOut.OnTakePhotoListener,
        ImageProcessTextureOut.TextureOutListener {
    /**
     * Return value of MusicDecoder.decode that decodeMusicFrame handles as end of track, wrapping
     * playback back to the start.
     */
    private static final int DECODE_END = -541478725;
    private IInnoAVSessionListener sessionListener;

    private AudioCapture audioSink = null;
    private IMediaCoreExport mediaExport = null;
    private ImageProcessBufferOut frameBufferOut = null;
    private ImageProcessTextureOut textureOut = null;
    private boolean saving = false;
    private IInnoBufferOut.IFrameBufferCallListener frameBufferCallback = null;
    private IInnoBufferOut.ITakePhotoListener photoListener = null;

    /**
     * Reused for every decode call; decodeMusicFrame reads buffer, size and pts from it after each
     * call.
     */
    private final ReadResult readResult = new ReadResult();
    private int loopCount = 0;
    /**
     * Sum of the lengths played by earlier passes; adding it to the decoder pts keeps audio time
     * growing across loops.
     */
    private long loopOffset;
    /**
     * Time of the last music frame sent, compared in textureOut against (timestamp -
     * startTimestamp) / 1000.
     */
    private long audioPts;
    /**
     * Range handed to setTimeRange for the current pass: the first pass starts at the camera's
     * music position, later passes at 0.
     */
    private int loopStart;
    private int loopEnd;
    /**
     * Track length from MusicDecoder.getDuration, reset to 0 when a session stops.
     */
    private int bgmDuration;
    private MusicDecoder musicDecoder;
    /**
     * Video timestamp of the first exported frame; -1 means no frame has arrived yet in this
     * session.
     */
    private long startTimestamp = -1;


    public CommonSession(Context context) {
        super(context);
        frameBufferOut = new ImageProcessBufferOut(ImageProcessBufferOut.defaultTarget);
    }

    /**
     * Applies the view-facing render mode and size to a GLImageCamera source. A renderMode value
     * with no case here, a source of another type or a zero view size leaves the source unchanged.
     */
    private void applyRenderMode() {
        if (source == null) {
            return;
        }
        int mode;
        switch (renderMode) {
            case STRETCH:
                mode = GLImageCamera.RENDER_MODE_STRETCH;
                break ;
            case PRESERVE_AR_FIT:
                mode = GLImageCamera.RENDER_MODE_FIT;
                break ;
            case PRESERVE_AR_FILL:
                mode = GLImageCamera.RENDER_MODE_FILL;
                break;
            default:
                return ;

        }
        if (source instanceof GLImageCamera && viewWidth != 0 && viewHeight != 0) {
            ((GLImageCamera)source).setSrcRenderModeAndSize(mode, viewWidth, viewHeight);
        }
    }

    @Override
    public void audioCaptureError(int i) {
    }

    @Override
    public void destroy() {
        // Stopping the export first lets stopInternal still reach textureOut, the filter chain and
        // the exporter before super.destroy and the releases below run.
        if (saving) {
            stopSave();
        }
        super.destroy();
        if (frameBufferOut != null) {
            frameBufferOut.removeAllTarget();
            // Each output is unlinked from its targets and then handed back to the shared
            // GLProcessContext.
            GLProcessContext.getInstance().release(frameBufferOut);
        }
        if (textureOut != null) {
            textureOut.removeAllTarget();
            GLProcessContext.getInstance().release(textureOut);
        }

        if (musicDecoder != null) {
            musicDecoder.release();
            musicDecoder = null;
        }
    }

    @Override
    public void encodeAudioFrame(byte[] data, int offset, int length, long timestamp) {
        if (!saving) {
            return ;
        }
        if (mediaExport != null) {
            // Capture timestamps are divided by 1000, the same scaling textureOut applies to video
            // timestamps.
            mediaExport.sendAudioFrame(data, offset, length, timestamp / 1000);
        }
    }

    @Override
    public void encodeAudioFrame(ByteBuffer byteBuffer, int length, long timestamp) {
        if (saving) {
            if (mediaExport == null) {
                return ;
            }
        }
    }

    @Override
    public void FrameBufferCome(int[] data, int width, int height, int flags, long timestamp) {
        if (frameBufferCallback != null) {
            frameBufferCallback.FrameBufferCome(data, width, height, flags, timestamp);
        }
    }

    @Override
    protected void changePipeline() {
        // The last filter in the list is the chain tail, so the preview, the frame-buffer output
        // and the texture output hang off it. With no filters, they attach straight to the source.
        ArrayList<BasicFilter> filters = filterManager.listFilters();
        if (filters.size() > 0) {
            BasicFilter filter = filters.get(filters.size() - 1);
            if (preview != null) {
                preview.bindToImageProcessSource(filter);
            }
            if (frameBufferOut != null) {
                filter.addTarget(frameBufferOut);
            }
            if (textureOut != null) {
                filter.addTarget(textureOut);
            }
        }else {
            if (preview != null) {
                preview.bindToImageProcessSource(source);
            }
            if (frameBufferOut != null) {
                source.addTarget(frameBufferOut);
            }
            if (textureOut != null) {
                source.addTarget(textureOut);
            }
        }
    }

    @Override
    public boolean isSaving() {
        return this.saving;
    }

    @Override
    public void onPusherStatus(final int status, final int arg1, final int arg2) {
        if (sessionListener != null) {
            // The listener is called from a Runnable posted through HandlerListener, not directly
            // from this callback.
            HandlerListener.getInstance().handle(new Runnable() {
                @Override
                public void run() {
                    CommonSession.this.sessionListener.onSessionStatus(status, arg1, arg2);
                }
            });
        }
    }

    @Override
    public void onTakePhoto(Bitmap bitmap) {
        if (photoListener != null) {
            photoListener.takePhoto(bitmap);
        }
    }

    @Override
    public void onWriteCanceled() {
        if (sessionListener != null) {
            HandlerListener.getInstance().handle(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void onWriteCompleted() {
        if (sessionListener != null) {
            HandlerListener.getInstance().handle(new Runnable() {
                @Override
                public void run() {
                    // Completion is reported as status 4001, failure as -4001, and progress as
                    // 4000 with the written offset as the first argument.
                    CommonSession.this.sessionListener.onSessionStatus(4001, 0, 0);
                }
            });
        }
    }

    @Override
    public void onWriteFailed(Exception exception) {
        if (sessionListener != null) {
            HandlerListener.getInstance().handle(new Runnable() {
                @Override
                public void run() {
                    CommonSession.this.sessionListener.onSessionStatus(-4001, 0, 0);
                }
            });
        }
    }

    @Override
    public void onWriteProgress(long offset, long total) {
        if (sessionListener != null) {
            HandlerListener.getInstance().handle(new Runnable() {
                @Override
                public void run() {
                    CommonSession.this.sessionListener.onSessionStatus(4000, offset, -1);
                }
            });
        }
    }

    @Override
    public void setAudioPostProcess(boolean on) {
        // Ignored unless an export is running, since mediaExport exists only between startSession
        // and stopInternal.
        if (!saving) {
            return ;
        }
        if (mediaExport != null) {
            mediaExport.setAudioPostProcess(on);
        }
    }

    @Override
    public void setFrameBufferCallback(IInnoBufferOut.IFrameBufferCallListener listener) {
        this.frameBufferCallback = listener;
        // The session registers itself as the listener and relays each frame in FrameBufferCome to
        // the stored callback.
        frameBufferOut.setFrameBufferListener(this);
    }

    @Override
    public void setHasAudioTrack(boolean hasAudio) {
    }

    @Override
    public void startPush(InnoAVExportConfig config, IInnoAVSessionListener sessionListener) {
        // Pushing and saving both go through startSession with the given config, and stopPush and
        // stopSave both go through stopInternal.
        startSession(config, sessionListener);
    }

    @Override
    public void startToSave(InnoAVExportConfig config, IInnoAVSessionListener sessionListener) {
        startSession(config, sessionListener);
    }

    @Override
    public void stopPush() {
        stopInternal();
    }

    @Override
    public void stopSave() {
        stopInternal();
    }

    @Override
    public void takePhoto(IInnoBufferOut.ITakePhotoListener listener) {
        this.photoListener = listener;
        // Same relay pattern: onTakePhoto forwards the bitmap to this listener.
        frameBufferOut.setOnTakePhotoListener(this);
    }

    @Override
    public void textureOut(int textureID, int width, int height, long timestamp) {
        // Frames that arrive while not saving are dropped here; the preview is fed separately
        // through changePipeline.
        if (saving && mediaExport != null) {
            if (musicDecoder != null) {
                // On the first frame of a session, music starts at the camera's current music
                // position, so the first pass covers msTime up to bgmDuration.
                if (startTimestamp < 0) {
                    startTimestamp = timestamp;
                    int msTime = ((GLImageCamera)source).getMusicCurPos();
                    loopStart = msTime;
                    loopEnd = bgmDuration;
                    musicDecoder.setTimeRange(msTime, bgmDuration);
                    musicDecoder.seek(msTime);
                }
                // Decode background music until the audio catches up with this video frame. A
                // decode that sends no frame (track end, error or empty frame) leaves the rest to
                // the next video frame, so a track that yields nothing cannot hold this thread.
                while (audioPts <= (timestamp - startTimestamp) / 1000) {
                    // For example, with startTimestamp 5,000,000 and timestamp 5,040,000 the bound
                    // is 40, so frames are decoded until audioPts exceeds 40.
                    if (decodeMusicFrame() == 0) {
                        break;
                    }
                }
            }
            // Video goes out after the audio for the same time span, with its timestamp divided by
            // 1000.
            mediaExport.sendVideoFrame(textureID, timestamp / 1000, width, height);
        }
    }

    /**
     * Returns 1 only when a frame with data was sent; end of track, any other nonzero code or an
     * empty frame returns 0.
     */
    private int decodeMusicFrame() {
        if (musicDecoder == null) {
            return 0;
        }
        int ret = musicDecoder.decode(readResult);
        if (ret == DECODE_END) {
            // Wrapping adds the length of the pass just played to loopOffset. Starting at 3000 in
            // a track 10000 long, the first wrap adds 7000, and each later wrap adds 10000 because
            // loopStart becomes 0.
            loopCount++;
            loopOffset += loopEnd - loopStart;
            loopStart = 0;
            loopEnd = bgmDuration;
            musicDecoder.setTimeRange(loopStart, loopEnd);
            musicDecoder.seek(loopStart);
            Log.e("InnoCommonSession", "bgm gets end, loop cnt:" + loopCount);
        }else if (ret == 0 && readResult.getBuffer() != null && readResult.getSize() > 0) {
            // Timestamps are only advanced by frames that hold data. The loop in textureOut stops
            // once audioPts passes the video time, or on a call that returns 0.
            this.audioPts = readResult.getPts() + this.loopOffset;
            mediaExport.sendAudioFrame(readResult.getBuffer(), 0, readResult.getSize(), this.audioPts);
            return 1;
        }
        return 0;
    }

    private void stopInternal() {
        if (!saving) {
            return ;
        }
        // Microphone capture is unhooked and stopped but kept, so the next startSession reuses it
        // instead of creating another.
        if (audioSink != null) {
            audioSink.setEncodeTarget(null);
            audioSink.stop();
        }

        // textureOut is removed from the tail of the current filter list, or from the source when
        // the list is empty, matching where startSession attaches it.
        ArrayList<BasicFilter> filters = filterManager.listFilters();
        if (filters.size() > 0) {
            BasicFilter filter = filters.get(filters.size() - 1);
            filter.removeTarget(textureOut);
        }else {
            source.removeTarget(textureOut);
        }
        textureOut.setTextureOutListener(null);
        mediaExport.stopExport();
        mediaExport.setListener(null);
        mediaExport = null;
        if (musicDecoder != null) {
            musicDecoder.release();
            musicDecoder = null;
        }
        // Resetting these returns the music timing to its starting state, so the next session
        // takes a fresh start position on its first frame.
        startTimestamp = -1;
        loopStart = 0;
        loopEnd = 0;
        audioPts = 0;
        loopOffset = 0;
        loopCount = 0;
        bgmDuration = 0;
        saving = false;
        // startSession set the source to the export mode and size; this restores the mode derived
        // from renderMode and the view size.
        applyRenderMode();
    }

    private void startSession(InnoAVExportConfig config, IInnoAVSessionListener sessionListener) {
        // A second start while saving, or a start with no source, is ignored; from here on the
        // source is used as a GLImageCamera.
        if (saving || source == null) {
            return ;
        }
        int mode = InnoMediaUtils.getSrcRenderMode(config.getEncodeMode());
        // A negative mode from getSrcRenderMode returns before any state changes, so the session
        // stays idle.
        if (mode < 0) {
            return;
        }
        ((GLImageCamera)source).updateRenderMode(mode);
        GLImageCamera camera = ((GLImageCamera)source);
        camera.setSrcRenderSize((int) config.getVideoWidth(), (int) config.getVideoHeight());
        this.sessionListener = sessionListener;
        String musicPath = ((GLImageCamera)source).getMusicPath();
        // A music path on the camera selects decoder audio; otherwise microphone capture is used,
        // except for GIF output.
        if (musicPath != null) {
            if (musicDecoder != null) {
                musicDecoder.release();
            }
            musicDecoder = new MusicDecoder();
        }
        if (musicDecoder != null) {
            // bgmDuration is 0 here after a reset and is then replaced by the decoder's reported
            // duration, which sets the end of each pass.
            musicDecoder.addMusic(musicPath, 0, bgmDuration, config.getAudioSampleRate(), config.getAudioChannelCnt());
            bgmDuration = musicDecoder.getDuration();
        }else {
            if (config.getOutType() != InnoMediaTypeDef.OutType.GIF && audioSink == null) {
                // Capture is 16-bit with the config's channel count and sample rate; it is created
                // once and reused by later sessions.
                audioSink = new AudioCapture(config.getAudioChannelCnt(),config.getAudioSampleRate(),
                        16, config.isAudioMute());
            }
            if (audioSink != null) {
                audioSink.setEncodeTarget(this);
                audioSink.start();
            }
        }
        if (textureOut == null) {
            textureOut = new ImageProcessTextureOut();
        }
        textureOut.setTextureOutListener(this);
        ArrayList<BasicFilter> filters = filterManager.listFilters();
        if (filters.size() > 0) {
            filters.get(filters.size() - 1).addTarget(textureOut);
        }else {
            source.addTarget(textureOut);
        }
        // The exporter is given the pipeline's EGL context because it receives GL texture IDs from
        // textureOut.
        if (mediaExport == null) {
            mediaExport = new MediaCoreExport();
            EGLContext eglContext = GLProcessContext.getInstance().getEGLContext();
            mediaExport.initEGLContext(eglContext);
            mediaExport.initExportInfo(config.getMediaCoreExportSetting(),true);
            mediaExport.setListener(this);
            mediaExport.startExport(config.getOutPath());
        }
        // saving is set last, so textureOut and the audio callbacks stay idle until every part
        // above is ready.
        saving = true;
    }
}
