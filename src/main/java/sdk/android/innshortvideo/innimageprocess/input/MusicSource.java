/*
 * Combines a texture frame source with background music played through an Android MediaPlayer.
 * addMusic creates or resets the player for a path and a start/end window in milliseconds, then
 * starts it; start, pause, resume, reset, reSeekBGM, release and updateTimeStamp then steer that
 * same player, all but pause under the object's lock. updateTimeStamp rewinds the music when the
 * video timestamp reaches the window's length, keeping music and video looping together. On the
 * picture side, sourceWidth and sourceHeight must be set by a subclass; fitRenderSize derives an
 * output size capped at MAX_DIMENSION, and updateRenderVertices scales the quad for stretch, fit
 * or cover.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

import sdk.android.innshortvideo.innimageprocess.config.PlaybackSettings;
import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;

public abstract class MusicSource extends TextureFrame implements IGLMediaFile, ISrcRender {
    protected static final String LOG_TAG = "GLMediaEditor";

    private MediaPlayer mediaPlayer;
    private String musicPath;
    /**
     * Positions are milliseconds, as MediaPlayer reports them; startPosition marks where each loop
     * restarts.
     */
    private int startPosition, endPosition, duration;
    /**
     * musicVolume is applied to the player; volume is only stored and returned here.
     */
    private float musicVolume = 1.0f,volume = 1.0f;
    protected int sourceWidth,sourceHeight;
    /**
     * sizeChangedFlag is raised by setRenderSize and renderModeChanged by updateRenderMode;
     * sizeChanged is not written in this class.
     */
    protected boolean sizeChanged = false,sizeChangedFlag = false,renderModeChanged = false;
    /**
     * Upper bound in pixels on the longer output side that fitRenderSize produces.
     */
    private static final int MAX_DIMENSION = 1280;
    protected int renderMode;
    protected float aspectRatio = 0;

    @Override
    public int addMusic(final String path,int start, int end) {
        synchronized (this) {
            musicPath = path;
            startPosition = start;
            endPosition = end;

            if(musicPath == null){
                if(mediaPlayer != null){
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                return 0;
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }else {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            try {
                Log.e(LOG_TAG,"addMusic, path:"+path);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                // With loop checking on, a finish within 100 ms of the end restarts from
                // startPosition, and any other completion resumes from the current position; with
                // it off, playback simply stops.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        synchronized (this) {
                            Log.e(LOG_TAG,"onCompletion, ");
                            if(PlaybackSettings.isLoopCheckEnabled()){
                                int curpos = mp.getCurrentPosition();
                                int duration = mp.getDuration();
                                if ( curpos >= duration - 100) {
                                    mp.seekTo(startPosition);
                                    mp.start();
                                    return;
                                }
                                int pos = mp.getCurrentPosition();
                                mp.seekTo(pos);
                                mp.start();
                            }
                        }
                    }
                });
                mediaPlayer.start();
                duration = mediaPlayer.getDuration();
                // Example: end 60000 with a 45000 ms track is clamped to 45000.
                if(endPosition > duration) endPosition = duration;
                // Seeking happens after start, so playback begins at the track start and jumps to
                // the window start.
                if(start > 0){
                    mediaPlayer.seekTo(start);
                }
                return 0;
            }catch (IOException e){
                e.printStackTrace();
                return -3;
            }

        }
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void pause() {
        // Unlike the other controls this takes no lock.
        if(mediaPlayer != null){
            Log.e(LOG_TAG,"pause, path:"+musicPath);
            mediaPlayer.pause();
        }
    }


    @Override
    public void reSeekBGM() {
        synchronized (this) {
            // With loop checking on, the rewind happens only while playback is short of the last
            // 100 ms, leaving the track end to the completion listener; with it off, every call
            // rewinds and restarts.
            if (PlaybackSettings.isLoopCheckEnabled()) {
                if (mediaPlayer != null) {
                    int curpos = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    if (curpos < duration - 100) {
                        Log.e(LOG_TAG, "reseek come! curPos:" + curpos + ",duration:" + duration);
                        mediaPlayer.seekTo(startPosition);
                        mediaPlayer.start();
                    }
                }
            }else {
                if (mediaPlayer != null) {

                    mediaPlayer.seekTo(startPosition);
                    mediaPlayer.start();
                }
            }
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            if(mediaPlayer != null){
                Log.e(LOG_TAG,"release, path:"+musicPath);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

            }
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            if (mediaPlayer != null) {
                Log.e(LOG_TAG,"reset, path:"+musicPath);
                // Seeks then pauses, leaving the player parked at the window start for the next
                // start or resume.
                mediaPlayer.seekTo(startPosition);
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void resume() {
        synchronized (this) {
            // Starting only when not playing keeps a repeated call from disturbing playback in
            // progress.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                Log.e(LOG_TAG,"resume, path:"+musicPath);
                mediaPlayer.start();
            }
        }
    }

    @Override
    public void setMusicVolume(float volume) {
        // Clamped to 0..1 and applied equally to both channels.
        if(volume < 0) volume = 0;
        if(volume > 1) volume = 1;
        this.musicVolume = volume;
        if(mediaPlayer != null) mediaPlayer.setVolume(volume,volume);
    }

    @Override
    public void setRenderSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        sizeChangedFlag = true;
    }

    @Override
    public void setVolume(float volume) {
        // Clamped to 0..1 but not passed to the player.
        this.volume = volume > 1 ? 1:(volume < 0 ? 0:volume);
    }

    @Override
    public int start() {
        synchronized (this) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                Log.e(LOG_TAG,"start, path:"+musicPath);
                mediaPlayer.start();
            }
            return 0;
        }
    }



    @Override
    public void  setSrcRenderAspect(int w, int h){
        // A zero height is ignored to avoid dividing by zero; width and height are cleared so
        // fitRenderSize recomputes from the new aspect.
        if(h == 0) return;
        final int finalW = w, finalH = h;
        runAsyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
            public void execute() {
                width = 0;
                height = 0;
                aspectRatio = ((float)finalW) / finalH;
                fitRenderSize(0, 0);
            }
        });
    }

    @Override
    public void setSrcRenderSize(int width, int height) {
        final int fw = width, fh = height;
        runAsyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
            public void execute() {
                fitRenderSize(fw, fh);
            }
        });
    }

    @Override
    public void updateRenderMode(int mode){
        runAsyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
            public void execute() {
                // Only an actual change raises renderModeChanged.
                if( renderMode != mode){
                    renderMode = mode;
                    renderModeChanged = true;
                }
            }
        });
    }

    @Override
    public void updateRenderVertices(){
        final int sw = sourceWidth;
        final int sh = sourceHeight;
        float srcRatio = 0;
        if (curRotation % 2 == 0) {
            srcRatio = sw / (float) sh;
        } else {
            srcRatio = sh / (float) sw;
        }
        float dstRatio = getWidth() / (float) getHeight();
        switch (renderMode) {
            case 2:{
                // scale the quad beyond the output so the source covers it
                float[] vertices = new float[8];
                float sx = 1;
                float sy = 1;
                if (srcRatio > dstRatio) { //图片比例大于视频比例
                    sx = srcRatio/dstRatio;
                } else {
                    sy = dstRatio/srcRatio;
                }
                vertices[0] = -sx;
                vertices[1] = -sy;
                vertices[2] = sx;
                vertices[3] = -sy;
                vertices[4] = -sx;
                vertices[5] = sy;
                vertices[6] = sx;
                vertices[7] = sy;
                setRenderVertices(vertices);

            }
            break;
            case 1:{
                // shrink the quad so the whole source fits inside the output
                float[] vertices = new float[8];
                float sx = 1;
                float sy = 1;
                if (srcRatio > dstRatio) { //图片比例大于视频比例
                    sy = dstRatio/srcRatio;
                } else {
                    sx = srcRatio/dstRatio;
                }
                vertices[0] = -sx;
                vertices[1] = -sy;
                vertices[2] = sx;
                vertices[3] = -sy;
                vertices[4] = -sx;
                vertices[5] = sy;
                vertices[6] = sx;
                vertices[7] = sy;
                setRenderVertices(vertices);
            }
            break;
            case 0:
                setRenderVertices(new float[]{-1,-1,1,-1,-1,1,1,1});

                break;
        }

    }

    @Override
    public int updateTimeStamp(int pts){
        synchronized (this) {
        if(mediaPlayer != null){
            // pts is measured from the window start, so rewinding once it passes the window length
            // minus 50 ms keeps the music in step with a looping video. Example: start 10000, end
            // 40000 gives a 30000 ms window; pts 29960 exceeds 29950 and seeks to 10000. Always
            // returns 0.
            if(pts > endPosition - startPosition - 50){

                Log.e(LOG_TAG,"updateTimeStamp");
                mediaPlayer.seekTo(startPosition);
            }
        }
        if(mediaPlayer != null){
            Log.e(LOG_TAG,"updateTimeStamp, curPos:"+mediaPlayer.getCurrentPosition());
        }
        return 0;
        }
    }

    public String getMusicPath(){
        return musicPath;
    }


    /**
     * A non-zero requested size wins when it differs from the current one; otherwise the size
     * comes from the source dimensions, aspectRatio and renderMode, with the same results as for a
     * still image before the cap below.
     */
    protected void fitRenderSize(int dstWidth, int dstHeight) {
        if (dstWidth != 0 && dstHeight != 0) {
            if (getWidth() != dstWidth || getHeight() != dstHeight) {
                setRenderSize(dstWidth, dstHeight);
            }
        } else if (sourceWidth != 0 && sourceHeight != 0 && aspectRatio > 0){
            float srcRatio = 0;
            if (curRotation % 2 == 0) {
                srcRatio = ((float) sourceWidth) / (float) sourceHeight;
            } else {
                srcRatio = ((float) sourceHeight) / (float) sourceWidth;
            }
            int dstWidthFix = 0, dstHeightFix = 0;
            if (curRotation % 2 == 0) {
                dstWidthFix = sourceWidth;
                dstHeightFix = sourceHeight;
            } else {
                dstWidthFix = sourceHeight;
                dstHeightFix = sourceWidth;
            }

            switch (renderMode) {
                case 0:
                    // shorter source side, stretched to the requested aspect
                    int nW = sourceWidth;
                    int nH = sourceHeight;
                    int minSize = nW > nH ?nH:nW;
                    if (aspectRatio > 1) {
                        dstWidthFix = (int) (minSize * aspectRatio);
                        dstHeightFix = minSize;
                    } else {
                        dstHeightFix = (int) (minSize / aspectRatio);
                        dstWidthFix = minSize;
                    }
                    break;
                case 1:
                    if (srcRatio > aspectRatio) { //图片比例大于视频比例
                        dstHeightFix = (int) (dstWidthFix / aspectRatio);
                    } else {
                        dstWidthFix = (int) (dstHeightFix * aspectRatio);
                    }
                    setRenderSize(dstWidthFix, dstHeightFix);
                    break;
                case 2:
                    if (srcRatio > aspectRatio) { //图片比例大于视频比例
                        dstWidthFix = (int) (dstHeightFix * aspectRatio);
                    } else {
                        dstHeightFix = (int) (dstWidthFix / aspectRatio);
                    }
                    break;
                default:
                    dstWidthFix = 0;
                    dstHeightFix = 0;
                    break;
            }

            // clamp the longer side of the output
            if (aspectRatio > 1 && dstWidthFix > MAX_DIMENSION) {
                dstWidthFix = MAX_DIMENSION;
                dstHeightFix = (int) (MAX_DIMENSION / aspectRatio);
            } else if (aspectRatio <= 1 && dstHeightFix > MAX_DIMENSION){
                dstHeightFix = MAX_DIMENSION;
                dstWidthFix = (int) (MAX_DIMENSION * aspectRatio);
            }

            setRenderSize(dstWidthFix, dstHeightFix);


        }
    }

    /**
     * Accepts the call but does nothing.
     */
    @Override
    public void setSrcRenderModeAndSize(int mode, int width, int height) {}
}
