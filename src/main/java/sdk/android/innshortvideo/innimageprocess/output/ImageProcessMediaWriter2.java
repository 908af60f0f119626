/*
 * Encodes rendered textures into an H.264 video track and PCM audio into an AAC track, passing
 * each encoded sample to an IMuxer: an Mp4Muxer when the config's rotation is 0, otherwise an
 * RTMPPusher. Frames arrive through newTextureReady; the first accepted frame creates the muxer
 * and both encoders, and queues creation of an EGL context that shares objects with the caller's
 * current context and draws into the video encoder's input surface. drawFrame renders each frame
 * onto that surface with its presentation time and then drains the encoders into the muxer, which
 * starts only when the video encoder emits its codec config. startWrite arms the writer through
 * the started flag. stopWrite or destroy sends end of stream to both encoders, drains them to the
 * end, releases codecs, muxer and EGL, and resets the flags when that release succeeds.
 */
package sdk.android.innshortvideo.innimageprocess.output;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.brinotia.media.core.muxer.IMuxer;
import com.brinotia.media.core.muxer.Mp4Muxer;
import com.brinotia.media.core.muxer.RTMPPusher;

import java.io.IOException;
import java.nio.ByteBuffer;

import sdk.android.innshortvideo.innimageprocess.gl.BaseGLRenderer;
import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;
import sdk.android.innshortvideo.innimageprocess.listener.WriteListener;

/**
 * State is shared between the thread that delivers textures, the video process context used by
 * startWrite, stopWrite and the audio entry points, and the writer's own ProcessQueue thread; the
 * cross-thread flags are volatile.
 */
public class ImageProcessMediaWriter2 extends BaseGLRenderer implements GLTextureInputRenderer, IImageProcessAudioEncodeTarget {

    /**
     * EGL objects owned by the worker queue: initEgl creates them, drawFrame makes them current
     * before each draw, and releaseEgl destroys them and restores these no-object values.
     */
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLConfig eglConfig = null;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    /**
     * Context that was current on the thread delivering the first frame; the encoder context is
     * created sharing with it so the incoming texture ids can be sampled there.
     */
    private EGLContext sharedContext;

    /**
     * Created on the first accepted frame, started when video codec config arrives, and stopped
     * and nulled by releaseCodecs.
     */
    private IMuxer muxer;

    //Media encoder
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    /**
     * Legacy buffer arrays indexed by the values that dequeueInputBuffer and dequeueOutputBuffer
     * return; the output arrays are fetched again when the codec reports that its buffers changed.
     */
    private ByteBuffer[] videoOutputBuffers;
    private ByteBuffer[] audioInputBuffers;
    private ByteBuffer[] audioOutputBuffers;
    /**
     * Reused by every drain pass; releaseCodecs nulls both, so a new recording recreates them in
     * initEncoders.
     */
    private MediaCodec.BufferInfo videoBufferInfo;
    private MediaCodec.BufferInfo audioBufferInfo;
    /**
     * Created by the video encoder; initEgl wraps it in the EGL window surface, so it must exist
     * before initEgl runs.
     */
    private Surface inputSurface;

    /**
     * Set by startWrite; while it is null, newTextureReady ignores every frame.
     */
    private volatile String outputPath = null;
    //flag for params
    private boolean hasAudioTrack = true;
    /**
     * Muxer track ids: video becomes 0 when its codec config arrives and audio becomes 1 on its
     * format change; -1 means not seen yet. drainCodec releases an output buffer only when its
     * track type matches one of these.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;

    /**
     * started is set by startWrite and cleared by stopWriting; stopped marks a stop in progress
     * until releaseCodecs succeeds; muxerInitialized marks completed lazy setup; muxerStarted
     * marks muxer.start.
     */
    private volatile boolean started = false;
    private volatile boolean muxerInitialized = false;
    private volatile boolean stopped = false;
    private volatile boolean muxerStarted = false;

    //timestamp
    private volatile long lastAudioPts = 0;
    /**
     * Microsecond times measured from the first video frame and the first audio sample. videoPts
     * is written before each draw and also stamps the final video samples in drainCodec. For the
     * first* origins, 0 means not set yet.
     */
    private long videoPts = 0;
    private long audioPts = 0;
    private long firstVideoTimestamp = 0;
    private long firstAudioTimestamp = 0;


    /**
     * Upper bound, in frames per second, for the drop check in newTextureReady; the second
     * constructor leaves it at 25.
     */
    private float frameRate = 25.0f;
    private long droppedFrames = 0;
    /**
     * Numerator of that drop check; incremented only for frames actually handed to the worker
     * queue.
     */
    private long encodedFrameCount = 0;
    /**
     * Last audio pts written to the muxer, or -1 before the first write; it keeps audio timestamps
     * non-decreasing.
     */
    private long lastAudioTimeUs = -1;
    /**
     * 0 stretches the frame, 1 fits it with bars, 2 fills and crops; any other value stretches.
     * The second constructor leaves it at 1.
     */
    private int scaleMode = 1;
    /**
     * Size of the last incoming frame; a change triggers updateVertices.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Lower bound applied by getPresentationTimeUs.
     */
    private long startTimeUs = 0;

    private EncoderConfig config;
    /**
     * When false each frame is drawn through runSync; when true through runAsync, and a block that
     * runAsync does not accept drops the frame.
     */
    private boolean asyncEncode;
    private WriteListener listener;
    /**
     * Single worker on which EGL setup, drawing, draining and stopping run; null after destroy.
     */
    private ProcessQueue processQueue;
    public static String TAG = "ImageProcessMediaWriter2";
    /**
     * Attribute id of the Android recordable EGL extension, used to request a config whose
     * surfaces a video encoder input surface accepts.
     */
    private static final int  EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Copies size and frame rate from the config and starts the worker queue; scaleMode is read
     * from config.iFrameInterval. No encoder or muxer exists until the first frame arrives.
     */
    public ImageProcessMediaWriter2(EncoderConfig encoderConfig, boolean doAsyncEncode) {
        this.config = encoderConfig;
        this.width = this.config.width;
        this.height = this.config.height;
        this.frameRate = this.config.frameRate;
        this.asyncEncode = doAsyncEncode;
        this.scaleMode = this.config.iFrameInterval;
        processQueue = new ProcessQueue("image process media writer", 2);
        processQueue.start();
    }

    /**
     * Tears down the base renderer, finishes any active write on the worker queue, then stops and
     * releases that queue. The field is nulled afterwards, so nothing that posts to processQueue
     * may run after destroy.
     */
    @Override
    public void destroy(){
        super.destroy();
        processQueue.runSync(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                stopWriting();
            }
        });
        processQueue.stop();

        processQueue.release();

        processQueue = null;
    }

    /**
     * Does nothing before lazy setup or after a stop. eglPresentationTimeANDROID takes
     * nanoseconds, so a videoPts of 40,000 µs is passed as 40,000,000 ns; it is set before
     * swapBuffers, which hands the frame to the encoder with that time.
     */
    @Override
    protected void drawFrame() {
        if (stopped || !started) {
            return;
        }
        if (!muxerInitialized) {
            return;
        }
        makeEglCurrent();
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, videoPts * 1000);
        // 此处渲染到输入Surface
        super.drawFrame();
        // The draw is completed before the buffer is swapped to the encoder.
        GLES20.glFinish();
        swapBuffers();
        // Draining after each frame keeps encoder output moving. Audio is drained here only once
        // the muxer has started, which happens on the first video codec config.
        drainVideoEncoder();
        if (hasAudioTrack && muxerStarted) {
            drainAudioEncoder();
        }
    }

    /**
     * Runs only for a write that is started and initialised. Flags change first, then the worker
     * queue sends end of stream to both encoders, drains each until its EOS buffer, and releases
     * everything; onWriteCompleted fires only when releaseCodecs returns 0.
     */
    private void stopWriting() {
        if (!started || stopped || !muxerInitialized) {
            Log.e(TAG, "is not start write");
            return;
        }
        Log.e(TAG, "stop media write");
        // Set before the queued block, so drawFrame and the audio paths reject input from this
        // point on.
        stopped = true;
        started = false;

        processQueue.runSync(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                drainVideoEncoder();
                if (hasAudioTrack) {
                    drainAudioEncoder();
                    //Signal end of stream to the audio encoder.
                    int audioInputBufferIdx = audioEncoder.dequeueInputBuffer(0);
                    while (audioInputBufferIdx < 0) {
                        // Pending output is drained so that an input buffer frees up for the EOS.
                        drainAudioEncoder();
                        audioInputBufferIdx = audioEncoder.dequeueInputBuffer(0);
                    }
                    if (audioInputBufferIdx >= 0) {
                        audioInputBuffers[audioInputBufferIdx].clear();
                        // An input buffer is free here, so the EOS is queued before
                        // drainCodec(1, ...) below starts polling.
                        audioEncoder.queueInputBuffer(audioInputBufferIdx, 0, 0, lastAudioPts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }
                // A surface-input encoder takes end of stream through signalEndOfInputStream
                // instead of a queued empty buffer.
                videoEncoder.signalEndOfInputStream();

                // Video is drained first, then audio; each call returns only after its codec emits
                // the end-of-stream flag.
                drainCodec(0, videoEncoder);
                if(hasAudioTrack){
                    drainCodec(1, audioEncoder);
                }

                int result = releaseCodecs();
                if (listener != null && result == 0){
                    listener.onWriteCompleted();
                }
            }
        });

    }

    /**
     * Blocks until the encoder emits its end-of-stream buffer, polling every 50 ms while no output
     * is ready, with no limit on retries. trackType 0 is video and 1 is audio, the same ids given
     * to the muxer. Each video sample here is stamped with the current videoPts, the last frame's
     * time, and the muxer receives milliseconds, so 1,240,000 µs becomes 1240.
     */
    private void drainCodec(int trackType, MediaCodec encoder){
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int encoderStatus;
        int retryCount = 0;
        // 等待编码最后一帧
        while (true){
            encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 0);
            // Every negative status, including format or buffer changes, is treated as output not
            // ready yet.
            if (encoderStatus < 0) {
                // no output available yet
                try {
                    Thread.sleep(50, 0);
                    retryCount++;
                    Log.i(TAG, "waiting for media codec end_of_stream flag comes! waiting counts:" + retryCount);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
            } else {
                ByteBuffer byteBuffer = encoderOutputBuffers[encoderStatus];
                byte[] data;
                boolean iframe = true;
                if (trackType == 0) {
                    bufferInfo.presentationTimeUs = videoPts;
                    // A sample counts as a key frame only when its flags are exactly key frame, or
                    // key frame plus partial frame; any other combination is written as a non-key
                    // frame.
                    iframe = bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ||
                    bufferInfo.flags == (MediaCodec.BUFFER_FLAG_KEY_FRAME | MediaCodec.BUFFER_FLAG_PARTIAL_FRAME);
                    // Video copies the buffer up to its limit; the audio branch uses the offset
                    // and size from BufferInfo.
                    data = new byte[byteBuffer.limit()];
                    byteBuffer.get(data, 0, data.length);
                    if (listener != null) {
                        listener.onWriteProgress(bufferInfo.presentationTimeUs / 1000, 0);
                    }
                }else{
                    byteBuffer.position(bufferInfo.offset);
                    byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    data = new byte[bufferInfo.size];
                    byteBuffer.get(data, 0, data.length);
                }
                // Empty buffers, such as a bare end-of-stream marker, are not written.
                if (data.length != 0) {
                    boolean ret = muxer.writeSimpleData(trackType, data,  bufferInfo.presentationTimeUs / 1000, iframe);
                    Log.e(TAG, "write one sample, size:" + bufferInfo.size + " pts:" + bufferInfo.presentationTimeUs + "ret:" + ret);
                }
                if (trackType == videoTrackIndex) {
                    videoEncoder.releaseOutputBuffer(encoderStatus, false);
                } else if (trackType == audioTrackIndex) {
                    audioEncoder.releaseOutputBuffer(encoderStatus, false);
                }
                // Checked after the buffer is released, so the EOS buffer is returned to the codec
                // before the loop ends.
                if ((bufferInfo.flags &MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;// out of while
                }
            }
        }
        Log.e(TAG, "EOS comes");
    }

    /**
     * Stops and frees audio, then video, then the muxer, resets counters and timestamps, and
     * destroys the EGL objects and the encoder surface. Any exception skips the remaining steps,
     * reports onWriteFailed and returns -1 with the state flags unchanged; only full success
     * resets them and returns 0, which lets startWrite accept a new recording.
     */
    private int releaseCodecs() {
        try {
            if(hasAudioTrack){
                audioEncoder.stop();
                audioEncoder.release();
                audioEncoder = null;
            }
            videoEncoder.stop();
            videoEncoder.release();
            videoEncoder = null;
            muxer.stop();
            muxer.release();
            muxer = null;
            videoTrackIndex = -1;
            audioTrackIndex = -1;

            audioBufferInfo = null;
            videoBufferInfo = null;
            firstVideoTimestamp = 0;
            firstAudioTimestamp = 0;
            droppedFrames = 0;
            encodedFrameCount = 0;
            videoPts = 0;
            audioPts = 0;
            lastAudioTimeUs = -1;
            // EGL is torn down before the encoder surface it wraps is released.
            releaseEgl();
            inputSurface.release();
            inputSurface = null;
        }catch(Exception e){
            e.printStackTrace();
            if (listener != null){
                listener.onWriteFailed(e);
            }
            return -1;
        }
        muxerInitialized = false;
        started = false;
        stopped = false;
        muxerStarted = false;
        return 0;
    }

    @Override
    public void audioCaptureError(int status) {

    }

    /**
     * Always reports slot 0; the writer keeps no texture table, so the registration calls below do
     * nothing.
     */
    @Override
    public int nextAvalibleTextureIndices() {
        return 0;
    }

    @Override
    public void registerTextureIndices(int index, TextureFrame frame) {

    }

    @Override
    public void unregisterTextureIndices(int index) {
    }

    /**
     * Also stores the listener. frameRate stays 25 and scaleMode stays 1, as neither is read from
     * the config here.
     */
    public ImageProcessMediaWriter2(EncoderConfig encoderConfig, WriteListener writeListener, boolean doAsyncEncode){
        this.listener = writeListener;
        this.config = encoderConfig;
        this.width = this.config.width;
        this.height = this.config.height;
        this.asyncEncode = doAsyncEncode;
        processQueue = new ProcessQueue("image process media writer", 2);
        processQueue.start();
    }

    /**
     * Queued asynchronously on the worker queue; each draw block in newTextureReady overwrites
     * videoPts with its own relative time.
     */
    public void setVideoTimestamp(final long timestampUs){
        processQueue.runAsync(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                videoPts = timestampUs;
            }
        });
    }

    /**
     * Pulls whatever audio output is ready without waiting and writes it to muxer track 1 once the
     * muxer has started; output seen earlier is released unwritten. Unlike the video loop, a
     * buffers-changed or format-changed status ends this pass, and codec config data is released
     * without going to the muxer, which also ends the pass, so remaining output waits for the next
     * call.
     */
    private void drainAudioEncoder() {
        audioOutputBuffers = audioEncoder.getOutputBuffers();
        while (true) {
            int outputBufferIndex = audioEncoder.dequeueOutputBuffer(audioBufferInfo, 0);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            }
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.e(TAG, "output buffer changed");
                audioOutputBuffers = audioEncoder.getOutputBuffers();
                break;
            }
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.e(TAG, "audio output format changed");
                // The audio track id is set only here; drainCodec needs it to release audio output
                // buffers.
                audioTrackIndex = 1;
                break;
            }
            if (outputBufferIndex < 0) {
                Log.e(TAG, "other status.");
                break;
            }
            if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.e(TAG, "audio config data comes");
                audioEncoder.releaseOutputBuffer(outputBufferIndex, false);
                break;
            }

            ByteBuffer byteBuffer = audioOutputBuffers[outputBufferIndex];
            if (byteBuffer == null) {
                Log.e(TAG, "outputbuffer is null");
                break;
            }
            byteBuffer.position(audioBufferInfo.offset);
            byteBuffer.limit(audioBufferInfo.offset + audioBufferInfo.size);
            if(muxerStarted){
                // Keeps audio timestamps non-decreasing: if the last written pts was 46,000 µs and
                // this one is 45,000 µs, it is written as 46,000 µs, i.e. 46 ms.
                if (lastAudioTimeUs >= 0 && audioBufferInfo.presentationTimeUs < lastAudioTimeUs) {
                    audioBufferInfo.presentationTimeUs = lastAudioTimeUs;
                }
                byte[] data = new byte[audioBufferInfo.size];
                byteBuffer.get(data, 0, data.length);

                // Each AAC sample is passed to the muxer as a key frame.
                boolean ret = muxer.writeSimpleData(1, data, audioBufferInfo.presentationTimeUs / 1000, true);
                lastAudioTimeUs = audioBufferInfo.presentationTimeUs;
                Log.e(TAG, "write one audio sample, size:" + audioBufferInfo.size + " pts:" + audioBufferInfo.presentationTimeUs+ "res:" + ret);
            }
            audioEncoder.releaseOutputBuffer(outputBufferIndex, false);
            if ((audioBufferInfo.flags &MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d(TAG, "end of audio stream comes.");
                break;// out of while
            }
        }
    }

    /**
     * Pulls all ready video output without waiting; buffer and format changes continue the loop.
     * The codec config buffer carries the stream headers: they go to the muxer as extra data, the
     * video track id becomes 0, and the muxer is started there once per recording, which opens the
     * gate for later video and audio writes.
     */
    private void drainVideoEncoder() {
        videoOutputBuffers = videoEncoder.getOutputBuffers();
        while (true) {
            int outputBufferIndex = videoEncoder.dequeueOutputBuffer(videoBufferInfo, 0);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            }
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.e(TAG, "output buffer changed");
                videoOutputBuffers = videoEncoder.getOutputBuffers();
                continue;
            }
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = videoEncoder.getOutputFormat();
                Log.e(TAG, "video output format changed: " +  newFormat);
                continue;
            }
            if (outputBufferIndex < 0) {
                Log.e(TAG, "other status.");
                break;
            }

            ByteBuffer byteBuffer = videoOutputBuffers[outputBufferIndex];
            if (byteBuffer == null) {
                Log.e(TAG, "outputbuffer is null");
                break;
            }
            if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.e(TAG, "video config data comes");
                byteBuffer.position(videoBufferInfo.offset);
                byteBuffer.limit(videoBufferInfo.offset + videoBufferInfo.size);
                byte[] extraData = new byte[videoBufferInfo.size];
                byteBuffer.get(extraData, 0, extraData.length);
                muxer.setVideoExtraData(extraData);
                videoTrackIndex = 0;
                if(!muxerStarted){
                    muxer.start();
                    muxerStarted = true;
                }
                videoEncoder.releaseOutputBuffer(outputBufferIndex, false);
                continue;
            }
            // Frames that come out before the muxer start are released without being written.
            if(muxerStarted){
                boolean iframe = videoBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ||
                    videoBufferInfo.flags == (MediaCodec.BUFFER_FLAG_KEY_FRAME | MediaCodec.BUFFER_FLAG_PARTIAL_FRAME);
                byte[] data = new byte[byteBuffer.limit()];
                byteBuffer.get(data, 0, data.length);
                boolean ret = muxer.writeSimpleData(0, data, videoBufferInfo.presentationTimeUs / 1000, iframe);
                Log.e(TAG, "write one video sample, size:" + videoBufferInfo.size + " pts:" + videoBufferInfo.presentationTimeUs + "res:" + ret);
            }
            videoEncoder.releaseOutputBuffer(outputBufferIndex, false);
            if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.e(TAG, "end of stream comes.");
                break;// out of while
            }
        }
        // Progress is reported in milliseconds from the BufferInfo's last presentation time, even
        // when this pass dequeued nothing.
        if(listener != null) {
            listener.onWriteProgress(videoBufferInfo.presentationTimeUs / 1000, 0);
        }
    }

    /**
     * Runs on the worker queue. Sets up the default display, a recordable RGBA8888 ES 2 config and
     * a context shared with sharedContext, then wraps inputSurface in a window surface and makes
     * it current so draws land in the encoder. Display, initialise and config failures throw; a
     * failed final make-current only logs and returns false.
     */
    private boolean initEgl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if(eglDisplay == EGL14.EGL_NO_DISPLAY){
            throw new RuntimeException("eglGetDisplay failed.");
        }

        //version
        int version[] = new int[2];
        // get egl version
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            eglDisplay = null;
            throw new RuntimeException("eglInitialize failed.");
        }

        eglConfig = chooseEglConfig(false, true);
        if (eglConfig == null) {
            throw new RuntimeException("choose config failed");
        }

        eglContext = createEglContext(this.sharedContext);

        // Unbinds whatever was current on this thread before the encoder surface is created.
        if(!EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)){
            Log.e(TAG, "make default" + EGL14.eglGetError());
        }

        int surfaceAttribs[] = {
                EGL14.EGL_NONE
        };
        try{
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, this.inputSurface, surfaceAttribs, 0);
        }catch (IllegalArgumentException e){
            Log.e(TAG, "eglCreateWindowSurface");
        }

        // The surface size is read back only for the log.
        int param[] = new int[2];
        EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_WIDTH, param, 0);
        Log.e(TAG, "width:" + param[0]);
        EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_HEIGHT, param, 0);
        Log.e(TAG, "height:" + param[0]);

        // 切换到编码器输入Surface的EGLSurface和eglcontext,以便渲染到inputsurface
        if(!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)){
            Log.w(TAG, "eglMakeCurrent:" + EGL14.eglGetError());
            return false;
        }

        return true;
    }

    /**
     * Destroys the context, unbinds, destroys the window surface, terminates the display and
     * releases this thread's EGL state, leaving each field at its no-object value.
     */
    private void releaseEgl() {
        if (!EGL14.eglDestroyContext(eglDisplay, eglContext)) {
            Log.e("test", "eglDestroyContext:" + EGL14.eglGetError());
        }
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        eglContext = EGL14.EGL_NO_CONTEXT;
        EGL14.eglTerminate(eglDisplay);
        EGL14.eglReleaseThread();
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglConfig = null;
    }

    /**
     * Submits the drawn frame to the encoder surface; on failure the EGL error is read, which
     * clears it, and false is returned.
     */
    private boolean swapBuffers() {
        if(!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
            EGL14.eglGetError();
            Log.e(TAG, "swap egl buffer failed.");
            return false;
        }
        return true;
    }

    /**
     * Arms writing on the video process context; ignored while a write is running or stopping.
     * Setup waits for the first frame that arrives after this block has run.
     */
    public void startWrite(final String outputPath){
        Log.i(TAG, "startMediaWrite");
        runAsyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                if(stopped || started){
                    return;
                }
                ImageProcessMediaWriter2.this.outputPath = outputPath;
                ImageProcessMediaWriter2.this.started = true;
            }
        });
    }

    /**
     * Runs stopWriting through runSyncOnVideoProcessContext; stopWriting returns early when no
     * initialised write is active.
     */
    public void stopWrite(){
        Log.i(TAG, "stopMediaWrite");
        runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                stopWriting();
            }
        });
    }

    /**
     * Binds the encoder surface and context on the calling thread; drawFrame calls it before
     * rendering, and a failure is only logged.
     */
    private boolean makeEglCurrent() {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            Log.e(TAG, "eglMakeCurrent:" + EGL14.eglGetError());
            return false;
        }
        return true;
    }

    /**
     * Turns raw PCM into one AAC encoder input. Audio is dropped until the first video frame is
     * seen, but the first audio pts is recorded at once, so audio time counts from the first
     * sample after start: a first pts of 1,000,000 µs and a later one of 1,023,220 µs give
     * audioPts 23,220. A pts of 0 leaves the origin unset. If no input buffer is free immediately,
     * the sample is dropped.
     */
    private void writeAudioSample(final byte[] buf,final int offset,final int size, final long pts){
        Log.i(TAG, "audio sample comes! pts = " + pts);
        if(!started || !muxerInitialized || !hasAudioTrack){
            return;
        }
        //first audio timestamp 
        if(firstAudioTimestamp == 0){
            firstAudioTimestamp = pts;
        }
        if(firstVideoTimestamp == 0){
            return;
        }
        audioPts = pts - firstAudioTimestamp;
        // The flags are checked again on the worker queue because stopWriting may have run in
        // between and released the encoder.
        processQueue.runSync(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                if(!started || !muxerInitialized || stopped){
                    return ;
                }
                int result = audioEncoder.dequeueInputBuffer(0);
                if (result < 0) {
                    return ;
                }
                
                ByteBuffer byteBuffer = audioInputBuffers[result];
                byteBuffer.clear();
                if(buf != null) {
                    byteBuffer.put(buf, offset, size);
                }
                Log.i(TAG, "input audio sample timestamp = " + audioPts / 1000);
                audioEncoder.queueInputBuffer(result, 0, size, audioPts, 0);
                // stopWriting uses this as the timestamp of the end-of-stream buffer.
                lastAudioPts = audioPts;
            }
        });

        return;
    }

    /**
     * Runs writeAudioSample on the context queue's thread: directly when already on it, otherwise
     * through runSyncOnVideoProcessContext.
     */
    @Override
    public void encodeAudioFrame(final byte[] buf, final int offset, final int length, final long pts) {
        if(getContextQueueThreadID() == Thread.currentThread().getId()){
            writeAudioSample(buf, offset, length, pts);
        }else{
            runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    writeAudioSample(buf, offset, length, pts);
                }
            });
        }
    }

    /**
     * Receives each rendered texture, with timeStamp in microseconds; ignored until startWrite has
     * run. The first accepted frame fixes the video time origin and performs lazy setup; each
     * frame is then rate-limited, its vertices refreshed on a size change, and drawn on the worker
     * queue.
     */
    @Override
    public void newTextureReady(final int pTexture, TextureFrame textureFrame, boolean newData, final long timeStamp){
        if(!started){
            return;
        }
        if(this.outputPath == null){
            return;
        }
        if(firstVideoTimestamp == 0) {
            firstVideoTimestamp = timeStamp;
        }
        // drop frames that arrive faster than the configured frame rate
        if(encodedFrameCount / ((timeStamp - firstVideoTimestamp) / (1000.0 * 1000.0)) > frameRate){
            droppedFrames++;
            Log.d(TAG, "the frame need be dropped, timeStamp(ms):" + (double)timeStamp / 1000.0);
            return;
        }
        if(!muxerInitialized){
            this.setRenderSize(this.getWidth(), this.getHeight());
            if (this.config.rotation == 0){
                // A rotation of 0 selects the MP4 file muxer; any other value selects RTMPPusher.
                this.muxer = new Mp4Muxer();
            }else{
                this.muxer = new RTMPPusher();
            }
            muxer.init(this.outputPath, this.width, this.height, (int)this.config.frameRate,  this.config.bitRate, 0, this.config.audioBufferSize, this.config.audioChannels, this.config.sampleRate);

            // Read on the delivering thread, so the context initEgl creates on the worker thread
            // shares that thread's textures.
            sharedContext = EGL14.eglGetCurrentContext();

            // Encoders come first because initEgl needs inputSurface.
            initEncoders();
            this.processQueue.runAsync(new ProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    initEgl();
                }
            });
            // Set while initEgl may still be pending; the draw blocks below are queued after it on
            // the same queue.
            muxerInitialized = true;
        }

        // 初始化或更新裁剪的坐标系
        if((frameWidth != textureFrame.getWidth()) || (frameHeight != textureFrame.getHeight())) {
            frameWidth = textureFrame.getWidth();
            frameHeight = textureFrame.getHeight();
            updateVertices();
        }
        // The sync path counts the frame before drawing and makes the caller wait for the draw.
        if (!this.asyncEncode){
            this.encodedFrameCount++;
            Log.d(TAG, "sync encode mode, encode frame count:" + this.encodedFrameCount);
            this.processQueue.runSync(new ProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    // A first frame at 5,000,000 µs and this one at 5,040,000 µs give videoPts
                    // 40,000.
                    videoPts = timeStamp - firstVideoTimestamp;
                    texture_in = pTexture;
                    onDrawFrame();
                }
            });
        } else if(!this.processQueue.runAsync(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                videoPts = timeStamp - firstVideoTimestamp;
                texture_in = pTexture;
                onDrawFrame();
            }
        })) {
            Log.i(TAG, "GPU overload, the frame must be dropped! timeStamp(ms):" + (float) timeStamp / 1000.0f);
        } else {
            this.encodedFrameCount++;
            Log.d(TAG, "async encode mode, encode frame count:" + this.encodedFrameCount);
        }
    }

    /**
     * Clip-space quad covering the whole output; the scaled quads below list their corners in the
     * same order.
     */
    private static final float[] FULL_RECTANGLE_BUF = {
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,   // 1 bottom right
            -1.0f, 1.0f,   // 2 top left
            1.0f, 1.0f,   // 3 top right
    };

    /**
     * imgRatio is the frame's width over height, swapped when curRotation is odd. Example: a
     * 1280x720 frame (1.778) into a 720x1280 output (0.5625). Fit mode gives scaleY = 0.5625 /
     * 1.778 ≈ 0.316, a full-width band with bars above and below; fill mode gives scaleX ≈ 3.16, a
     * quad wider than clip space whose sides are cut off.
     */
    private void updateVertices(){
        float scaleX = 1;
        float scaleY = 1;
        float outputWidth = getWidth();
        float outputHeight = getHeight();
        float imgRatio = curRotation % 2 == 0 ? ((float)frameWidth) / ((float)frameHeight) : ((float)frameHeight) / ((float)frameWidth);
        float outputRatio = outputWidth / outputHeight;
        switch(this.scaleMode){
            case 0:
                setRenderVertices(FULL_RECTANGLE_BUF);
                break;
            case 1:
                // fit the whole frame inside the output
                scaleX = 1;
                scaleY = 1;
                if(imgRatio > outputRatio){
                    scaleY = outputRatio / imgRatio;
                }else{
                    scaleX = imgRatio / outputRatio;
                }
                setRenderVertices(new float[]{
                        -1 * scaleX, -1 * scaleY,
                        1 * scaleX, -1 * scaleY,
                        -1 * scaleX, 1 * scaleY,
                        1 * scaleX, 1 * scaleY,
                });
                break;
            case 2:
                // fill the output, cropping what overflows
                scaleX = 1;
                scaleY = 1;
                if (imgRatio > outputRatio) {
                    scaleX = imgRatio / outputRatio;
                } else {
                    scaleY = outputRatio / imgRatio;
                }
                setRenderVertices(new float[]{
                        -1 * scaleX, -1 * scaleY,
                        1 * scaleX, -1 * scaleY,
                        -1 * scaleX, 1 * scaleY,
                        1 * scaleX, 1 * scaleY,
                });
                break;
            default:
                setRenderVertices(FULL_RECTANGLE_BUF);
        }
    }

    /**
     * Ignored once writing has started, since setup and every drain depend on the value.
     */
    @Override
    public void setHasAudioTrack(boolean hasAudioTrack) {
        if (started) {
            return;
        }
        this.hasAudioTrack = hasAudioTrack;
    }

    /**
     * The ten fixed entries ask for ES 2 and 8 bits per channel; optional pairs are written from
     * index 10, and every slot from the final offset to the end is reset to EGL_NONE as
     * terminator. The recordable pair is added only on API 18 and above. With the call in initEgl
     * it lands at 10 and 11, leaving 12 to 16 as EGL_NONE.
     */
    private EGLConfig chooseEglConfig(boolean withDepthBuffer, boolean shareable) {
        // trailing EGL_NONE slots are filled by the optional attributes below
        int[] attributes = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_NONE, EGL14.EGL_NONE,
                EGL14.EGL_NONE, EGL14.EGL_NONE,
                EGL14.EGL_NONE, EGL14.EGL_NONE,
                EGL14.EGL_NONE
        };
        int offset = 10;
        if(withDepthBuffer){
            attributes[offset++] = EGL14.EGL_DEPTH_SIZE;
            attributes[offset++] = 16;
        }
        if (shareable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            attributes[offset++] = EGL_RECORDABLE_ANDROID;
            attributes[offset++] = 1;
        }
        for(int i = attributes.length - 1; i >= offset; --i){
            attributes[i] = EGL14.EGL_NONE;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] num_config = new int[1];
        // Only one config is requested; if none match, configs[0] stays null, which initEgl
        // rejects.
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, configs.length, num_config, 0)) {
            Log.w("test", "unable to find RGBA8888 /  EGLConfig");
            return null;
        }
        return configs[0];
    }

    /**
     * Creates an OpenGL ES 2 context; it passes the sharedContext field, which at its only call
     * equals the argument.
     */
    private EGLContext createEglContext(EGLContext sharedContext) {
        int[] attributes = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        return EGL14.eglCreateContext(eglDisplay, eglConfig, this.sharedContext, attributes, 0);
    }

    /**
     * Monotonic microsecond clock from System.nanoTime, raised to startTimeUs when below it: now
     * 900 with start 1000 returns 1000.
     */
    private long getPresentationTimeUs() {
        long presentationTimeUs = System.nanoTime() / 1000;
        if(presentationTimeUs < startTimeUs){
            presentationTimeUs += startTimeUs - presentationTimeUs;
        }
        return presentationTimeUs;
    }

    /**
     * Creates and starts the AVC encoder with surface input and, when hasAudioTrack, an AAC-LC
     * encoder. Bit rates are given in thousands: config.bitRate 2000 becomes 2,000,000 bps, and
     * the audio bit rate is audioBufferSize times 1000. The key-frame interval is read from
     * config.scale.
     */
    private void initEncoders() {
        try {
            videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, this.config.width, this.config.height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.config.bitRate * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, (int)this.config.frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, (int) this.config.scale);
        videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface after configure and before start.
        inputSurface = videoEncoder.createInputSurface();

        if(hasAudioTrack){
            try {
                audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            } catch (IOException e) {
                e.printStackTrace();
            }
            MediaFormat audioformat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, this.config.sampleRate, this.config.audioChannels);
            audioformat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // One channel selects the mono mask; any other count selects stereo.
            audioformat.setInteger(MediaFormat.KEY_CHANNEL_MASK, this.config.audioChannels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
            audioformat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, this.config.audioChannels);
            audioformat.setInteger(MediaFormat.KEY_BIT_RATE, this.config.audioBufferSize * 1000);
            audioEncoder.configure(audioformat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }

        if(hasAudioTrack){
            audioEncoder.start();
            // Buffer arrays and BufferInfo are fetched only after start, when the codec has
            // allocated them.
            audioInputBuffers = audioEncoder.getInputBuffers();
            audioOutputBuffers = audioEncoder.getOutputBuffers();
            audioBufferInfo = new MediaCodec.BufferInfo();
        }

        videoEncoder.start();
        videoOutputBuffers = videoEncoder.getOutputBuffers();
        videoBufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Same dispatch as the byte-array overload, running queueAudioBuffer on the context queue's
     * thread.
     */
    @Override
    public void encodeAudioFrame(final ByteBuffer buf, final int length, final long pts) {
        if(getContextQueueThreadID() == Thread.currentThread().getId()){
            queueAudioBuffer(buf, length, pts);
        }else{
            runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    queueAudioBuffer(buf, length, pts);
                }
            });
        }
    }

    /**
     * Same timing rules as writeAudioSample, but this runs directly on the calling context thread
     * without a processQueue hop. It also returns early when hasAudioTrack is false.
     */
    private void queueAudioBuffer(final ByteBuffer buf, final int length, final long pts){
        Log.i(TAG, "encodeAudioFrame2, audio sample comes! pts = " + pts);
        if(!started || !muxerInitialized || !hasAudioTrack){
            return;
        }
        //first audio timestamp 
        if(firstAudioTimestamp == 0){
            firstAudioTimestamp = pts;
        }
        if(firstVideoTimestamp == 0){
            return;
        }
        audioPts = pts - firstAudioTimestamp;
        if(stopped){
            //Encode ending, break it.
            return;
        }
        int result = audioEncoder.dequeueInputBuffer(0);
        if (result < 0) {
            return;
        }

        ByteBuffer byteBuffer = audioInputBuffers[result];
        byteBuffer.clear();
        if(buf != null) {
            // put copies buf from its position to its limit and advances that position; the size
            // queued below is length, not the number of bytes copied.
            byteBuffer.put(buf);
        }

        audioEncoder.queueInputBuffer(result, 0, length, audioPts, 0);
        // stopWriting uses this as the timestamp of the end-of-stream buffer.
        lastAudioPts = audioPts;
    }


}
