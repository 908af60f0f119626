/*
 * Records GL textures and raw audio into an MPEG-4 file, using a surface-input H.264 encoder, an
 * AAC encoder and a MediaMuxer. The first accepted frame after startWrite builds the encoders and
 * muxer on the caller's thread, then queues EGL setup onto a private ProcessQueue whose context
 * shares the caller's EGL context. Each frame is drawn on that queue into the encoder's input
 * surface, and both encoders are drained into the muxer after every draw. The muxer starts only
 * once every expected track has reported its output format. stopWrite queues end-of-stream
 * signals, drains both encoders to completion and releases codecs, muxer and EGL on the same
 * queue.
 */
package sdk.android.innshortvideo.innimageprocess.output;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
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

import java.io.IOException;
import java.nio.ByteBuffer;

import sdk.android.innshortvideo.innimageprocess.gl.BaseGLRenderer;
import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;
import sdk.android.innshortvideo.innimageprocess.listener.WriteListener;

/**
 * Class for writing video frames to file
 * 
 */
public class ImageProcessMediaWriter extends BaseGLRenderer implements
        GLTextureInputRenderer, IImageProcessAudioEncodeTarget {
    public static String TAG = "ImageProcessMediaWriter";
    
    /**
     * EGL config attribute key that chooseEglConfig appends with value 1 when a recordable config
     * is requested on API 18 and later.
     */
    private static final int recordableAttribute = 0x3142;

    /**
     * Source of video size, frame rate, bit rates, sample rate, channel count and the keyframe
     * interval read in setupEncoders.
     */
    private EncoderConfig config;

    private String outputPath = null;

    private boolean hasAudioTrack = true;

    /**
     * Muxer track indices; -1 means the track has not been added yet, and the drain methods
     * compare against -1 to decide when the muxer may start.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;

    /**
     * Codec buffer arrays from the pre-API-21 MediaCodec getInputBuffers/getOutputBuffers model,
     * indexed by the buffer indices that dequeue calls return.
     */
    private ByteBuffer[] videoOutputBuffers;
    private ByteBuffer[] audioInputBuffers;
    private ByteBuffer[] audioOutputBuffers;

    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private MediaCodec.BufferInfo videoBufferInfo;
    private MediaCodec.BufferInfo audioBufferInfo;

    private MediaMuxer muxer = null;
    /**
     * Input surface created by the video encoder; the EGL window surface is built on it, so every
     * swap hands one frame to the encoder.
     */
    private Surface inputSurface;

    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLConfig eglConfig = null;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    /**
     * EGL context that was current on the thread calling newTextureReady; the encoder's context
     * shares it so the incoming texture ids are valid on the process queue.
     */
    private EGLContext parentContext;

    /**
     * Set by startWrite and cleared by stopWrite or releaseEncoders; frames and audio are ignored
     * while false.
     */
    private volatile boolean started = false;

    /**
     * True once encoders and muxer exist and EGL setup has been queued; drawing and audio input
     * need it.
     */
    private volatile boolean ready = false;

    /**
     * Set during shutdown so a draw or audio block already queued does nothing while stopWrite
     * drains the encoders.
     */
    private volatile boolean stopping = false;

    /**
     * True only after MediaMuxer.start; samples drained before then are released without being
     * written.
     */
    private volatile boolean muxerStarted = false;

    /**
     * Timestamp of the most recent audio input, reused as the timestamp of the audio end-of-stream
     * buffer.
     */
    private volatile long lastAudioPtsUs = 0;

    private WriteListener writeListener;

    /**
     * Presentation times relative to the first video frame and first audio sample respectively;
     * videoPtsUs is written on the process queue and read by drawFrame and drainEncoder.
     */
    private long videoPtsUs = 0;
    private long audioPtsUs = 0;
    
    /**
     * Zero means not captured yet, which also makes a real first timestamp of zero look
     * uncaptured.
     */
    private long firstVideoTimestamp = 0;
    private long firstAudioPts = 0;
    
    private float frameRate = 25.0f;
    
    // control frame rate
    private long droppedFrames = 0;
    /**
     * Frames handed to the encoder so far; newTextureReady divides it by elapsed time to throttle
     * to frameRate.
     */
    private long encodedFrames = 0;
    
    /**
     * Timestamp of the last audio sample written to the muxer, or -1 before any, used to keep
     * written audio times from decreasing.
     */
    private long lastWrittenAudioPtsUs = -1;
    
    /**
     * When false each frame is drawn with runSync and blocks the caller; when true it is posted
     * with runAsync and dropped if the queue refuses it.
     */
    private boolean asyncMode;

    /**
     * Single worker that owns the encoder's EGL context; all GL drawing, EGL setup, draining and
     * shutdown run on it.
     */
    private ProcessQueue processQueue;
    
    /**
     * Width, height and frame rate are copied from config, and the queue is started at once so
     * work can be posted before any frame arrives.
     */
    public ImageProcessMediaWriter(EncoderConfig config, boolean asyncMode) {
        super();

        this.config = config;
        width = this.config.width; 
        height = this.config.height;       
        frameRate = this.config.frameRate;        
        this.asyncMode = asyncMode;        

        processQueue = new ProcessQueue("image process media writer", 2);
        processQueue.start();        
    }

    /**
     * Same setup as the other constructor plus a listener for progress, completion and failure;
     * frameRate is not read from config here and keeps its initial value.
     */
    public ImageProcessMediaWriter(EncoderConfig config,
            WriteListener writeListener, boolean asyncMode) {
        super();
        
        this.writeListener = writeListener;
        this.config = config;
        width = this.config.width; 
        height = this.config.height;  
        this.asyncMode = asyncMode;

        processQueue = new ProcessQueue("image process media writer", 2);
        processQueue.start();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Runs on the process queue once per frame: the encoder surface's timestamp is set in
     * nanoseconds from videoPtsUs, the parent renderer draws, glFinish waits for the GPU, and the
     * swap submits the frame before both encoders are drained.
     */
    @Override
    protected void drawFrame() {
        if (!stopping && started && ready) {
            makeEglCurrent();

            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, videoPtsUs * 1000);
            
            super.drawFrame();

            GLES20.glFinish();
            swapBuffers();

            if (hasAudioTrack) {
                drainAudioEncoder();
            }
            drainVideoEncoder();
        }
    }

    /**
     * Posted to the queue rather than set directly so the new time is ordered with frames already
     * queued for drawing.
     */
    public void setPresentationTimeUs(final long timeUs) {
        processQueue.runAsync(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                videoPtsUs = timeUs;
            }
        });
    }

    /**
     * Only records the path and arms writing; encoders and the muxer are created lazily by the
     * first frame newTextureReady accepts.
     */
    public void startWrite(String fileName) {
        this.outputPath = fileName;
        started = true;
    }

    /**
     * Clearing started first makes newTextureReady and encodeAudioFrame stop accepting input,
     * while stopping makes already-queued draws and audio blocks skip their work.
     */
    public void stopWrite() {
        if (!started) {
            Log.e("test", "is not start write");
            return;
        }
        Log.e("test", "stop media write");

        stopping = true;
        started = false;

        processQueue.runAsync(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                
                // If no frame ever set things up there are no encoders to finish, so only the flag
                // is reset.
                if (!ready) {
                    stopping = false;
                    return;
                }

                drainVideoEncoder();
                
                if (hasAudioTrack) {
                    drainAudioEncoder();
                    
                    // send audio EOS
                    int inputIndex = audioEncoder.dequeueInputBuffer(0);
                    // Retries until the audio encoder frees an input slot, draining its output in
                    // between so a slot can open up for the zero-length end-of-stream buffer.
                    while (inputIndex < 0) {
                        drainAudioEncoder();
                        inputIndex = audioEncoder.dequeueInputBuffer(0);
                    }
                    if (inputIndex >= 0) {
                        ByteBuffer buffer = audioInputBuffers[inputIndex];
                        buffer.clear();
                        audioEncoder.queueInputBuffer(inputIndex, 0,
                                0, lastAudioPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }

                // Surface-input encoders take end of stream through this call instead of a queued
                // buffer.
                videoEncoder.signalEndOfInputStream();

                // Blocks until each encoder emits its end-of-stream buffer, so the muxer holds
                // every sample before it is stopped.
                drainEncoder(videoTrackIndex, videoEncoder);
                if (hasAudioTrack) {
                    drainEncoder(audioTrackIndex, audioEncoder);
                }

                // onWriteCompleted fires only when release succeeded; on failure releaseEncoders
                // has already reported onWriteFailed.
                int result = releaseEncoders();
                if (writeListener != null && result == 0) {
                    writeListener.onWriteCompleted();
                }
            }
        });
    }

    /**
     * Pulls all ready AAC output without waiting; -1 is the codec's try-again status. On format
     * change the audio track is added, and the muxer starts here if video was already added.
     * Unlike the video drain, every status and config buffer ends the pass, leaving later output
     * for the next call.
     */
    private void drainAudioEncoder() {
        audioOutputBuffers = audioEncoder.getOutputBuffers();
        while (true) {
            int index = audioEncoder.dequeueOutputBuffer(audioBufferInfo, 0);
            if (index == -1) {
                break;
            }

            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.e("test", "output buffer changed");
                audioOutputBuffers = audioEncoder.getOutputBuffers();
                break;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.e("test", "audio output format changed");
                audioTrackIndex = muxer.addTrack(audioEncoder.getOutputFormat());
                if (videoTrackIndex >= 0) {
                    muxer.start();
                    muxerStarted = true;
                }
                break;
            }

            if (index < 0) {
                Log.e("test", "other status.");
                break;
            }

            if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.e("test", "config data comes");
                audioEncoder.releaseOutputBuffer(index, false);
                break;
            }

            ByteBuffer buffer = audioOutputBuffers[index];
            if (buffer == null) {
                Log.e("test", "outputbuffer is null");
                break;
            }
            buffer.position(audioBufferInfo.offset);
            buffer.limit(audioBufferInfo.offset + audioBufferInfo.size);

            if (muxerStarted) {
                Log.e(TAG, "write one audio sample, size:"
                                + audioBufferInfo.size + " pts:"
                                + audioBufferInfo.presentationTimeUs);
                
                // Clamps a backwards timestamp to the previous one, so if 1000 us was written and
                // the next sample reports 980 us it is written at 1000 us.
                if (lastWrittenAudioPtsUs >= 0 && audioBufferInfo.presentationTimeUs < lastWrittenAudioPtsUs) {
                    audioBufferInfo.presentationTimeUs = lastWrittenAudioPtsUs;
                }               
                muxer.writeSampleData(audioTrackIndex, buffer, audioBufferInfo);
                lastWrittenAudioPtsUs = audioBufferInfo.presentationTimeUs;
            }

            audioEncoder.releaseOutputBuffer(index, false);

            if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d(TAG, "end of audio stream comes.");
                break;
            }
        }
    }
    
    /**
     * Pulls all ready H.264 output without waiting, continuing past status codes and codec-config
     * buffers. When audio is expected, the video format change only adds the track and waits for
     * audio to start the muxer; otherwise it starts the muxer itself.
     */
    private void drainVideoEncoder() {
        videoOutputBuffers = videoEncoder.getOutputBuffers();
        while (true) {
            int index = videoEncoder.dequeueOutputBuffer(videoBufferInfo, 0);
            if (index == -1) {
                break;
            }

            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.e("test", "output buffer changed");
                videoOutputBuffers = videoEncoder.getOutputBuffers();
                continue;
            }

            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.e("test", "video output format changed: " + videoEncoder.getOutputFormat());
                videoTrackIndex = muxer.addTrack(videoEncoder.getOutputFormat());
                if (audioTrackIndex < 0 && hasAudioTrack) {
                	continue;
                }
                muxer.start();
                muxerStarted = true;
                continue;
            }

            if (index < 0) {
                Log.e("test", "other status.");
                break;
            }

            if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.e("test", "config data comes");
                videoEncoder.releaseOutputBuffer(index, false);
                continue;
            }

            ByteBuffer buffer = videoOutputBuffers[index];
            if (buffer == null) {
                Log.e("test", "outputbuffer is null");
                break;
            }

            if (muxerStarted) {
                muxer.writeSampleData(videoTrackIndex, buffer, videoBufferInfo);
                Log.e("test", "write one video sample, size:"
                        + videoBufferInfo.size + " pts:"
                        + videoBufferInfo.presentationTimeUs);
            }
            videoEncoder.releaseOutputBuffer(index, false);

            if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.e("test", "end of stream comes.");
                break;
            }
        }

        if (writeListener != null) {
            // Reports progress in milliseconds from the timestamp of the last output buffer seen,
            // so 40000 us is reported as 40.
            writeListener.onWriteProgress(videoBufferInfo.presentationTimeUs / 1000, 0);
        }
    }    

    /**
     * Must run on the process queue after setupEncoders, since it needs inputSurface and binds the
     * new context to the calling thread. Failures before the window surface throw; surface
     * creation or binding failures return false.
     */
    private boolean initEgl() {
        // setup EGL Display

        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed.");
        }

        int[] version = new int[2];
        // version receives the EGL major number at index 0 and the minor at index 1.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            eglDisplay = null;
            throw new RuntimeException("eglInitialize failed.");
        }

        // setup EGL Config
        eglConfig = chooseEglConfig(false, true);
        if (eglConfig == null) {
            throw new RuntimeException("choose config failed");
        }

        // setup EGL Context
        eglContext = createEglContext(parentContext);

        // Unbinds any current surface and context on this thread before the window surface is
        // created and the new context is bound.
        if (!EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            Log.e("test", "make default" + EGL14.eglGetError());
        }

        // Create a window surface, and attach it to the Surface we received.
        int[] surfaceAttribs = { EGL14.EGL_NONE };
        try {
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig,
                    inputSurface, surfaceAttribs, 0);
        } catch (IllegalArgumentException e) {
            Log.e("test", "eglCreateWindowSurface");
            return false;
        }

        int[] values = new int[2];
        EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_WIDTH, values,
                0);
        Log.e("test", "width:" + values[0]);
        EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_HEIGHT, values,
                0);
        Log.e("test", "height:" + values[0]);

        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface,
                eglContext)) {
            Log.w("test", "eglMakeCurrent:" + EGL14.eglGetError());
            return false;
        }

        return true;
    }

    /**
     * Tears down in the reverse order of initEgl and resets the handles to their EGL "no object"
     * values.
     */
    private void releaseEgl() {
        if (!EGL14.eglDestroyContext(eglDisplay, eglContext)) {
            Log.e("test", "eglDestroyContext:" + EGL14.eglGetError());
        }
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        eglContext = EGL14.EGL_NO_CONTEXT;
        EGL14.eglTerminate(eglDisplay);
        EGL14.eglReleaseThread();
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglConfig = null;
    }

    /**
     * A failed swap is logged and reported as false; eglGetError is called to clear the pending
     * EGL error.
     */
    private boolean swapBuffers() {
        if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
            EGL14.eglGetError();
            Log.e("test", "swap egl buffer failed.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebinds the encoder surface and context before each draw, because other GL work may have
     * changed the current binding on this thread.
     */
    private boolean makeEglCurrent() {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface,
                eglContext)) {
            Log.e("test", "eglMakeCurrent:" + EGL14.eglGetError());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the codecs and muxer; on failure it clears started and leaves muxer null, which
     * newTextureReady checks. createInputSurface must follow configure and precede start, the
     * order kept here.
     */
    private void setupEncoders() {
        muxer = null;
        try {
            videoEncoder = MediaCodec
                    .createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();
            started = false;
            return;
        }

        MediaFormat videoFormat = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, config.width, config.height);
        // config.bitRate is multiplied by 1000, so a value of 2000 requests 2,000,000 bits per
        // second.
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate * 1000);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int) config.frameRate);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The keyframe interval in seconds comes from config.scale, truncated to an int.
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, (int) config.scale);
        videoEncoder.configure(videoFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = videoEncoder.createInputSurface();
        
        if (hasAudioTrack) {
	        try {
	            audioEncoder = MediaCodec
	                    .createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }         
	        MediaFormat audioFormat = MediaFormat.createAudioFormat(
	                MediaFormat.MIMETYPE_AUDIO_AAC, config.sampleRate,
	                config.audioChannels);
	        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
	                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
	        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK,
	                AudioFormat.CHANNEL_IN_STEREO);
	        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, config.audioChannels);
	        // The audio bit rate is taken from config.audioBufferSize times 1000.
	        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.audioBufferSize * 1000);
	        audioEncoder.configure(audioFormat, null, null,
	                MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the codecs and surface made above are released here; started is cleared so the next
        // frame is ignored.
        if (muxer == null) {
            Log.e("test", "media Muxer is null!");
            inputSurface.release();
            videoEncoder.release();
            if (hasAudioTrack) {
                audioEncoder.release();
            }
            started = false;
            return;
        }

        if (hasAudioTrack) {
	        audioEncoder.start();
	        audioInputBuffers = audioEncoder.getInputBuffers();
	        audioOutputBuffers = audioEncoder.getOutputBuffers();
	        audioBufferInfo = new MediaCodec.BufferInfo();
        }

        videoEncoder.start();
        videoOutputBuffers = videoEncoder.getOutputBuffers();
        videoBufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * State flags and counters are reset before the codecs are touched, so draws or audio blocks
     * still queued see not-ready and return. Any exception during release is reported through
     * onWriteFailed and yields -1; success yields 0.
     */
    private int releaseEncoders() {
        try {
        	ready = false;
        	started = false;
            stopping = false;
            muxerStarted = false;
            firstVideoTimestamp = 0;
            firstAudioPts = 0;
            encodedFrames = 0;
            droppedFrames = 0;
            lastWrittenAudioPtsUs = -1;

            if (hasAudioTrack) {
            	audioEncoder.stop();
            	audioEncoder.release();
            }
            videoEncoder.stop();
            videoEncoder.release();

            muxer.stop();
            muxer.release();

            videoTrackIndex = -1;
            audioTrackIndex = -1;
            audioBufferInfo = null;
            videoBufferInfo = null;

            releaseEgl();
            inputSurface.release();
        } catch (Exception e) {
            e.printStackTrace();
            if (writeListener != null) {
                writeListener.onWriteFailed(e);
            }
            return -1;
        }
        return 0;
    }

    // Drains the encoder until the end-of-stream flag arrives, polling every 50 ms.
    private void drainEncoder(int trackIndex, MediaCodec encoder) {

        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int waiting = 0;

        while (true) {
            int encoderOutputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
            if (encoderOutputIndex >= 0) {
                ByteBuffer buffer = outputBuffers[encoderOutputIndex];

                // Video samples drained here are all stamped with videoPtsUs, the relative time of
                // the last frame drawn.
                if (trackIndex == videoTrackIndex) {
                    bufferInfo.presentationTimeUs = videoPtsUs;
                }

                if (muxerStarted) {
                    muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                }

                // The release goes to whichever encoder owns trackIndex rather than to the encoder
                // passed in.
                if (trackIndex == videoTrackIndex) {
                    videoEncoder.releaseOutputBuffer(encoderOutputIndex, false);
                } else if (trackIndex == audioTrackIndex) {
                    audioEncoder.releaseOutputBuffer(encoderOutputIndex, false);
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.e(TAG, "EOS comes");
                    break;
                }
            } else {
                try {
                    Thread.sleep(50, 0);
                    ++waiting;
                    Log.i(TAG, "waiting for media codec end_of_stream flag comes! waiting counts:" + waiting);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The list holds four RGBA pairs (8 ints) starting after the renderable-type pair, so optional
     * pairs start at index 10. For example, recordable on API 18+ without offscreen fills indices
     * 10 and 11, termIdx becomes 12, and the loop sets 12 to 16 to EGL_NONE.
     */
    private EGLConfig chooseEglConfig(boolean offscreen, boolean recordable) {
        int[] attribList = { EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_NONE, EGL14.EGL_NONE, EGL14.EGL_NONE, EGL14.EGL_NONE,
                EGL14.EGL_NONE, EGL14.EGL_NONE, EGL14.EGL_NONE
        };
        // optional attributes are appended from position 10 on
        int termIdx = 10;
        if (offscreen) {
            attribList[termIdx++] = EGL14.EGL_DEPTH_SIZE;
            attribList[termIdx++] = 16;
        }
        if (recordable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            attribList[termIdx++] = recordableAttribute;
            attribList[termIdx++] = 1;
        }
        for (int i = attribList.length - 1; i >= termIdx; i--) {
            attribList[i] = EGL14.EGL_NONE;
        }

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for a single matching config and returns the first; null means eglChooseConfig
        // itself reported an error.
        if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0,
                configs.length, numConfigs, 0)) {
            Log.w("test", "unable to find RGBA8888 /  EGLConfig");
            return null;
        }

        return configs[0];
    }

    /**
     * Creates an OpenGL ES 2 context that shares objects such as textures with sharedContext.
     */
    private EGLContext createEglContext(EGLContext sharedContext) {
        int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
        return EGL14.eglCreateContext(eglDisplay, eglConfig, sharedContext, contextAttribs, 0);
    }

    private long baseTimeUs = 0;

    /**
     * Returns the current monotonic time in microseconds, raised to baseTimeUs when it is lower;
     * with a base of 5000 and a clock of 4000 the result is 5000.
     */
    private long getTimestampUs() {
        long nowUs = System.nanoTime() / 1000;
        return nowUs < baseTimeUs ? nowUs + (baseTimeUs - nowUs) : nowUs;
    }

    @Override
    public int nextAvalibleTextureIndices() {
        return 0;
    }

    /**
     * Method to handle incoming frames.
     * 
     * @param textureId
     *            a pointer to the GL texture to be rendered in the chain.
     * @param frame
     *            the frame providing the size of the current texture.
     */
    @Override
    public void newTextureReady(final int textureId, TextureFrame frame,
            boolean captureScreen, final long timestampUs) {
        if (!started) {
            return;
        }
        
        // The first accepted frame's timestamp becomes time zero for every video presentation
        // time.
        if (firstVideoTimestamp == 0) {
            firstVideoTimestamp = timestampUs;
        }
        
        // control the frame rate
        // eg: video frame rate = 25fps, but the real frame we grabed is 30fps,
        // so we must drop some frames
        if (encodedFrames / ((double) (timestampUs - firstVideoTimestamp) / 1000000.0) > frameRate) {
            droppedFrames++;
            double timestampMs = timestampUs;
            Log.d(TAG, "the frame need be dropped, timeStamp(ms):" + timestampMs / 1000);
            return;
        }

        setWidth(frame.getWidth());
        setHeight(frame.getHeight());

        // do in one time
        if (!ready) {
            setRenderSize(getWidth(), getHeight());
            parentContext = EGL14.eglGetCurrentContext();
            setupEncoders();
            // Setup failed, so ready stays false and started was cleared; later frames return
            // early.
            if (muxer == null) {
                return;
            }
            processQueue.runAsync(new ProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    initEgl();
                }
            });
            ready = true;
        }
        
        if (!asyncMode) {
            // sync mode, all frame will be encoded and writed
            encodedFrames++;
            Log.d(TAG, "sync encode mode, encode frame count:" + encodedFrames);
            // encodedFrames is counted before drawing because runSync always draws here; the
            // caller waits until the frame has been drawn and drained.
            processQueue.runSync(new ProcessQueue.ExecuteBlock() {
                public void execute() {
                    videoPtsUs = timestampUs - firstVideoTimestamp;
                    texture_in = textureId;
                    onDrawFrame();
                }
            });
        } else {
            // async mode, all depends on the GPU's load, 
            // if GPU overload, the frame must be dropped
            if (processQueue
                    .runAsync(new ProcessQueue.ExecuteBlock() {
                        public void execute() {
                            videoPtsUs = timestampUs - firstVideoTimestamp;
                            texture_in = textureId;
                            onDrawFrame();
                        }
                    })) {
                encodedFrames++;
                Log.d(TAG, "async encode mode, encode frame count:" + encodedFrames);
            } else {
                Log.i(TAG, "GPU overload, the frame must be dropped! timeStamp(ms):" + timestampUs / 1000f);
            }
        }    
    }

    @Override
    public void audioCaptureError(int errorCode) {
    }

    /**
     * Ignored while a recording is active, because the encoders and muxer track layout were fixed
     * when it began.
     */
    @Override
    public void setHasAudioTrack(boolean flag) {
        if (started) {
            return;
        }
        hasAudioTrack = flag;
    }
    
    /**
     * Audio is dropped unless a recording is ready and has audio, and also until the first video
     * frame arrives, although firstAudioPts is already captured from the earliest sample. The copy
     * into a codec input buffer runs synchronously on the process queue.
     */
    @Override
    public void encodeAudioFrame(final byte[] input,  
            final int offset, 
            final int length, 
            long timestampUs) {
        
        Log.i(TAG, "audio sample comes! pts = " + timestampUs);
        if (!started || !ready || !hasAudioTrack) {
            return;
        }
        
        if (firstAudioPts == 0) {
            firstAudioPts = timestampUs;
        }
        if (firstVideoTimestamp == 0) {
            return;
        }       
        audioPtsUs = timestampUs - firstAudioPts;

        processQueue.runSync(new ProcessQueue.ExecuteBlock() {
            public void execute() {
                // Checked again inside the block, since stopWrite may have begun between queuing
                // and running it.
                if (!started || !ready || stopping) {
                    return;
                }

                // Waits for no input slot; if the encoder has none free, this sample is dropped.
                int inputIndex = audioEncoder.dequeueInputBuffer(0);
                if (inputIndex < 0) {
                    return;
                }

                ByteBuffer buffer = audioInputBuffers[inputIndex];
                buffer.clear();
                if (input != null) {
                    buffer.put(input, offset, length);
                }
              
                Log.i(TAG, "input audio sample timestamp = " + audioPtsUs / 1000);
                // The sample is queued at audioPtsUs, its time relative to the first audio sample.
                audioEncoder.queueInputBuffer(inputIndex, 0, length,
                        audioPtsUs, 0);
                lastAudioPtsUs = audioPtsUs;
            }
        });
    }


    /**
     * Same gating and timing as the byte-array overload; put copies the remaining bytes of input
     * and advances its position, while length is passed on as the queued size.
     */
    @Override
    public void encodeAudioFrame(final ByteBuffer input, 
            final int length, 
            long timestampUs) {
        
        Log.i(TAG, "encodeAudioFrame2, audio sample comes! pts = " + timestampUs);
        if (!started || !ready || !hasAudioTrack) {
            return;
        }
        
        if (firstAudioPts == 0) {
            firstAudioPts = timestampUs;
        }
        if (firstVideoTimestamp == 0) {
            return;
        }       
        audioPtsUs = timestampUs - firstAudioPts;

        // Like the byte-array overload, this queues input on the process queue.
        processQueue.runSync(new ProcessQueue.ExecuteBlock() {
            public void execute() {
                if (!started || !ready || stopping) {
                    return;
                }

                int inputIndex = audioEncoder.dequeueInputBuffer(0);
                if (inputIndex < 0) {
                    return;
                }

                ByteBuffer buffer = audioInputBuffers[inputIndex];
                buffer.clear();
                if (input != null) {
                    buffer.put(input);
                }

                audioEncoder.queueInputBuffer(inputIndex, 0, length,
                        audioPtsUs, 0);
                lastAudioPtsUs = audioPtsUs;
            }
        });
    }    

    @Override
    public void unregisterTextureIndices(int textureIndex) {
    }

    @Override
    public void registerTextureIndices(int textureIndex, TextureFrame frame) {
    }
}
