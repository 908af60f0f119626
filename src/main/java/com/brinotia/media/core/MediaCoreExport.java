/*
 * Runs an export session: callers push textures and PCM into encoders, and the encoders hand
 * packets back through the callbacks to a muxer that writes an MP4 file or pushes over RTMP.
 * Output type 2 uses a GIF encoder that takes the path itself, with no muxer. initExportInfo, and
 * initEGLContext for video, must run before startExport, and stopExport tears everything down for
 * the next session. The muxer starts only when the video encoder delivers its first CONFIG packet,
 * and packets arriving before that are dropped. Video frames are thinned to the target frame rate,
 * and audio pts are rebuilt when post-processing is on.
 */
package com.brinotia.media.core;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.opengl.EGLContext;
import android.os.Build;
import android.util.Log;
import android.util.Range;

import com.brinotia.media.core.base.AudioProcess;
import com.brinotia.media.core.encode.AudioEncode;
import com.brinotia.media.core.encode.AudioEncodeCallback;
import com.brinotia.media.core.encode.AudioHWEncode;
import com.brinotia.media.core.encode.FrameType;
import com.brinotia.media.core.encode.GifEncode;
import com.brinotia.media.core.encode.VideoEncode;
import com.brinotia.media.core.encode.VideoEncodeCallback;
import com.brinotia.media.core.encode.VideoHWEncode;
import com.brinotia.media.core.encode.X264Encode;
import com.brinotia.media.core.muxer.IMuxer;
import com.brinotia.media.core.muxer.IMuxerListener;
import com.brinotia.media.core.muxer.Mp4Muxer;
import com.brinotia.media.core.muxer.RTMPPusher;

public class MediaCoreExport implements IMediaCoreExport, AudioEncodeCallback, VideoEncodeCallback, IMuxerListener {

    private static String TAG = "MediaCoreExport";

    private IMuxer mMuxer;
    private AudioEncode mAudioEncoder;
    private AudioProcess mAudioProcess;
    private VideoEncode mVideoEncoder;
    /**
     * Any negative value means no post-processed audio has been emitted yet, and stopExport
     * restores this value.
     */
    private long mCurAudioPts = -123456;            //输出的音频帧pts
    private long mInputTotalDuration = 0;   //输入的音频时间戳累积
    private long mOutTotalDuration = 0;     //输出的音频时间戳累积
    private long mFirstAudioPts = 0;

    private MediaCoreExportSetting mSetting;
    private IMediaCoreExportListener mExportListener;
    private EGLContext mSharedContext;

    private boolean mIsPPAudioOn = false;
    private boolean mStart = false;
    private boolean mIsAsync = false;
    private boolean mHasAudioTrack = true;
    /**
     * Set by the first CONFIG video packet and cleared in stopExport. It gates all audio and video
     * writes.
     */
    private boolean mMuxStarted = false;

    private float mVideoFps = 25f;      //视频导出帧率
    private long mDropFrames = 0;       //为了保持输出视频的帧率为设定值，丢弃的视频帧计数器
    private long mEncodeFrames = 0;     //已编码的帧数
    /**
     * -1 marks that no video frame has arrived in this session, so the next frame becomes the time
     * origin.
     */
    private long mFirstVideoPts = -1;   //视频编码的第一帧的时间戳

    public MediaCoreExport() {

    }

    /**
     * Scans every encoder and each of its types that has video capabilities. It returns false as
     * soon as the requested width, height or frame rate is at or below that codec's lower bound,
     * so a request equal to a lower bound of 128 already fails. bitRate is not checked, and below
     * Lollipop the result is always true.
     */
    private boolean isMediaCodecSupport(int frameWidth, int frameHeight, int bitRate, int frameRate) {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int count = MediaCodecList.getCodecCount();

            for (int i = 0; i < count; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

                if (!info.isEncoder()) {
                    continue;
                }

                String[] types = info.getSupportedTypes();
                for (String type : types) {
                    MediaCodecInfo.VideoCapabilities videoCaps = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (videoCaps == null) {
                        continue;
                    }
                    {
                        Range<Integer> wRanges = videoCaps.getSupportedWidths();
                        if(wRanges != null){
                            int minWidth = wRanges.getLower();
                            wRanges.getUpper();
                            if (frameWidth <= minWidth) {
                                return false;
                            }
                        }
                    }

                    {
                        Range<Integer> hRanges = videoCaps.getSupportedHeights();
                        if(hRanges != null){
                            int minHeight = hRanges.getLower();
                            hRanges.getUpper();
                            if (frameHeight <= minHeight) {
                                return false;
                            }
                        }
                    }

                    {
                        Range<Integer> frRanges = videoCaps.getSupportedFrameRates();
                        if(frRanges != null){
                            int minFrameRate = frRanges.getLower();
                            frRanges.getUpper();
                            if (frameRate <= minFrameRate) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Builds the GIF encoder only when an EGL context was supplied, with no encode callback.
     * mStart is set either way, so a second call does nothing.
     */
    private void startGifExport(String filePath) {
        if (mStart) {
            return;
        }



        if (mVideoEncoder == null && mSharedContext != null) {
            mVideoEncoder = new GifEncode(mSharedContext, filePath, mSetting.mEncodeMode, mIsAsync, mSetting.mGifEncodeType);
            mVideoEncoder.start(mSetting.mVideoWidth, mSetting.mVideoHeight, mSetting.mVideoBitRate, (int) mSetting.mVideoFps, (int) mSetting.mGop);
        }

        mStart = true;
    }

    private void startVideoExport(String filePath) {

        if (mStart) {
            return;
        }

        // Created with the configured sample rate whether or not post-processing is enabled.
        if (mAudioProcess == null) {
            mAudioProcess = new AudioProcess(mSetting.mSampleRate);
        }

        if (mVideoEncoder == null && mSharedContext != null) {
            boolean isSupport = isMediaCodecSupport(mSetting.mVideoWidth, mSetting.mVideoHeight, mSetting.mVideoBitRate, (int) mSetting.mVideoFps);
            // The hardware encoder is used only when mEncoderType is 0 and the capability scan
            // passed. Otherwise x264 is used.
            if (mSetting.mEncoderType == 0 && isSupport) {
                mVideoEncoder = new VideoHWEncode(mSharedContext, mIsAsync);
            } else {
                mVideoEncoder = new X264Encode(mSharedContext, mIsAsync);
            }
            mVideoEncoder.setVideoEncodeCallback(this);
            mVideoEncoder.start(mSetting.mVideoWidth, mSetting.mVideoHeight, mSetting.mVideoBitRate, (int) mSetting.mVideoFps, (int) mSetting.mGop);
        }

        if (mAudioEncoder == null && mHasAudioTrack) {
            mAudioEncoder = new AudioHWEncode();
            mAudioEncoder.setAudioCallback(this);
            mAudioEncoder.start(mSetting.mChannelCnt, mSetting.mAudioBitRate, mSetting.mSampleRate);
        }

        if (mMuxer == null) {
            // 0 selects an MP4 file. Any other value that reaches here selects RTMP, because type
            // 2 never gets this far.
            if (mSetting.mOutputType == 0) {
                mMuxer = new Mp4Muxer();
            } else {
                mMuxer = new RTMPPusher();
            }
            mMuxer.setListener(this);
            mMuxer.init(filePath, mSetting.mVideoWidth, mSetting.mVideoHeight, (int) mSetting.mVideoFps, mSetting.mVideoBitRate,
                    0, mSetting.mAudioBitRate, mSetting.mChannelCnt, mSetting.mSampleRate);
        }

        // Set even if no video encoder was created because the context was missing, so later
        // frames are ignored.
        mStart = true;
    }

    @Override
    public void initEGLContext(EGLContext context) {
        mSharedContext = context;
    }

    @Override
    public void initExportInfo(final MediaCoreExportSetting setting, boolean isAsync) {
        mSetting = setting;
        mVideoFps = mSetting.mVideoFps;
        mDropFrames = 0;
        mEncodeFrames = 0;
        mIsAsync = isAsync;
    }

    @Override
    public void onAudioEncode(byte[] data, long pts) {
        if (mStart && mMuxer != null) {
            if (!mMuxStarted) {
                Log.i(TAG, "muxer is not started, drop audio frame");
            } else {
                mMuxer.writeSimpleData(1, data, pts, true);
            }
        }
    }

    @Override
    public void onStatusPusher(int sucess, int ft, int dropNum) {
        if (mExportListener != null) {
            mExportListener.onPusherStatus(sucess, ft, dropNum);
        }
    }

    @Override
    public void onVideoEncode(FrameType type, byte[] data, long pts) {

        if (mStart && mMuxer != null) {
            if (!mMuxStarted) {
                if (type == FrameType.CONFIG) {
                    mMuxer.setVideoExtraData(data);
                    mMuxer.start();
                    mMuxStarted = true;
                } else {
                    //skip all frames
                    Log.i(TAG, "muxer is not start, drop video frame");
                }
            } else {
                if (type == FrameType.CONFIG) {
                    mMuxer.setVideoExtraData(data);
                } else {
                    mMuxer.writeSimpleData(0, data, pts, type == FrameType.IDR);
                }

                if (mExportListener != null) {
                    mExportListener.onWriteProgress(pts, 0);
                }
            }
        }
    }

    @Override
    public void sendAudioFrame(byte[] data, int offset, int size, long pts) {
        if (!mStart || !mHasAudioTrack || mAudioEncoder == null) {
            return;
        }

        if (mIsPPAudioOn && mAudioProcess != null) {
            byte[] tmpData = new byte[size];
            //TODO 这样的做法是否合适
            System.arraycopy(data, offset, tmpData, 0, size);
            tmpData = mAudioProcess.process(tmpData);

            // Durations assume 2-byte samples and use integer division. For example, 4096 bytes at
            // 2 channels and 44100 Hz gives 2048*1000/88200 = 23 ms.
            long inputOffset = size / 2 * 1000 / (mSetting.mChannelCnt * mSetting.mSampleRate);
            long outOffset = tmpData.length / 2 * 1000 / (mSetting.mChannelCnt * mSetting.mSampleRate);
            mInputTotalDuration += inputOffset;
            mOutTotalDuration += outOffset;

            // The first processed chunk takes the input pts. Later chunks advance by the duration
            // of the processed output, because processing can change the sample count.
            if (mCurAudioPts < 0) {
                mCurAudioPts = pts;
                mFirstAudioPts = pts;
            } else {
                mCurAudioPts += outOffset;
            }

            //音频后处理之后，可能输入输出的时间戳可能有差别，所以根据输入的累积时间戳加上初始时间戳
            //TODO 100ms的值定的正确吗？
            if (mFirstAudioPts + mInputTotalDuration + 100 < pts) {
                // Example of re-anchoring: with a first pts of 1000 and 500 ms accumulated, an
                // input pts of 1700 exceeds 1600, so the output pts snaps to 1700. The leftover
                // difference between input and output durations, plus this chunk, is carried
                // forward.
                mCurAudioPts = pts;
                mFirstAudioPts = pts;
                mInputTotalDuration = mInputTotalDuration - mOutTotalDuration + inputOffset;
                mOutTotalDuration = 0;
                Log.w(TAG, "compute pts:" + mFirstAudioPts + (mInputTotalDuration) + "is too different with actual pts:" + pts);
            }

            mAudioEncoder.encode(tmpData, 0, tmpData.length, mCurAudioPts);
        } else {
            mAudioEncoder.encode(data, offset, size, pts);
        }
    }

    @Override
    public void sendVideoFrame(int texId, long timeStamp, int width, int height) {

        if (mStart && mVideoEncoder != null) {
            if (mFirstVideoPts < 0) mFirstVideoPts = timeStamp;
            float realFrameRate = mEncodeFrames / (float) ((timeStamp - mFirstVideoPts) / 1000.0);
            if (realFrameRate > mVideoFps) {
                mDropFrames++;
                //需丢弃的帧
                Log.d(TAG, "the frame need be dropped, timeStamp(s):" + (timeStamp - mFirstVideoPts) / 1000 + "," +
                        "fps:" + mVideoFps + "," +
                        "actualFps:" + realFrameRate + "," +
                        "encodeFrames:" + mEncodeFrames);
                return;
            }
            Log.d(TAG, "the frame need be keepped, timeStamp(s):" + (timeStamp - mFirstVideoPts) / 1000 + "," +
                    "fps:" + mVideoFps + "," +
                    "actualFps:" + realFrameRate + "," +
                    "encodeFrames:" + mEncodeFrames);
            mEncodeFrames++;
            mVideoEncoder.encode(texId, width, height, timeStamp);

            // 2: GIF 输出
            if (mSetting.mOutputType == 2) {
                if (mExportListener != null) {
                    mExportListener.onWriteProgress(timeStamp, 0);
                }
            }
        }
    }

    @Override
    public void setAudioPostProcess(boolean bOn) {
        // Takes effect on the next sendAudioFrame, which switches between the caller's pts and
        // rebuilt pts.
        mIsPPAudioOn = bOn;
    }

    @Override
    public void setListener(IMediaCoreExportListener listener) {
        mExportListener = listener;
    }

    @Override
    public void startExport(String filePath) {
        // 2: GIF 输出
        if (mSetting.mOutputType == 2) {
            startGifExport(filePath);
        } else {
            startVideoExport(filePath);
        }
    }

    @Override
    public void stopExport() {
        if (!mStart) {
            return;
        }

        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder = null;
        }

        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder = null;
        }

        if (mMuxer != null) {
            mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }

        mStart = false;
        mMuxStarted = false;
        mFirstVideoPts = -1;
        mEncodeFrames = 0;
        mDropFrames = 0;

        // Audio pts state is reset only when an audio processor exists, which GIF sessions never
        // create.
        if (mAudioProcess != null) {
            mAudioProcess.release();
            mCurAudioPts = -123456;
            mInputTotalDuration = 0;
            mOutTotalDuration = 0;
            mFirstAudioPts = 0;
        }

        if (mExportListener != null) {
            // Fires once for every stop that follows a started session.
            mExportListener.onWriteCompleted();
        }
    }

    @Override
    public void onStatusWriteFile(int sucess, int ft, int dropNum) {

    }
}
