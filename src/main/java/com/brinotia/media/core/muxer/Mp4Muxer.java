/*
 * Feeds encoded H.264 and AAC frames to a native MP4 writer through a single background thread.
 * The constructor creates the native handle, and init stores the output path and audio settings
 * and configures native code. start then opens per-track queues, the "muxer" HandlerThread and the
 * native output. Each writeSimpleData call copies the frame into its track's queue and posts a
 * task that writes one queued sample under the object's lock. stop drains and joins the thread,
 * releases the queues and finalizes the native output, and release frees the handle.
 */
package com.brinotia.media.core.muxer;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.brinotia.media.core.base.BufferQueue;
import com.brinotia.media.core.base.MediaCoreUtils;

import java.io.FileOutputStream;

public class Mp4Muxer implements IMuxer  {
    private static final String TAG = "Mp4Muxer";

    /**
     * A value of 0 marks a released muxer; writes and posted tasks check it and then do nothing.
     */
    private long mMp4MuxerHanlde = 0L;
    private int mASampleRate;
    private int mAChannelCnt;
    private int mABitRate;
    private String mWritePath;
    private BufferQueue mAacQueue;
    private BufferQueue mH264Queue;
    private Handler mMuxHandler;
    private HandlerThread mMuxThread;

    private final boolean mWriteFileDebug = false;
    private FileOutputStream mOutputStream;



    private native void _init(long handle, int width, int height, int videoBitRate, int iframeInterval, int cnt, int sampleRate);
    private native long _create();
    private native int _start(long handle, String writePath);
    private native void _release(long handle);
    private native boolean _writeSimpleData(long handle, int trackIndex, byte[] bytes, long ts, boolean isKeyFrame);
    private native boolean _setVideoExtraData(long handle, byte[] extra, long len);
    private native void _stop(long handle, long ts);

    public Mp4Muxer(){
        mMp4MuxerHanlde = _create();
    }

    @Override
    public void release() {
        synchronized(this) {
            _release(mMp4MuxerHanlde);
            mMp4MuxerHanlde = 0L;
        }
    }

    @Override
    public boolean init(String writePath, int width, int height,
                        int videoBitRate, int frameRate, int iframeInterval, int audioBitRate,int channelCnt,int sampleRate) {
        synchronized (this){
            mWritePath = writePath;
            // Sample rate and channel count are kept because every audio frame gets its ADTS
            // header built here in Java.
            mASampleRate = sampleRate;
            mABitRate = audioBitRate;
            mAChannelCnt =channelCnt;
            _init(mMp4MuxerHanlde, width, height, videoBitRate, iframeInterval,channelCnt, sampleRate);
            return true;
        }
    }

    @Override
    public void setListener(IMuxerListener listener) {
    }

    @Override
    public boolean setVideoExtraData(byte[] extraData) {
        return _setVideoExtraData(mMp4MuxerHanlde, extraData,extraData.length);
    }

    @Override
    public int start()  {
        synchronized (this){
            // Queues and thread are created on each start. Before start, both the queues and
            // mMuxHandler are null, so writes are dropped while still returning true.
            mAacQueue = new BufferQueue();
            mH264Queue = new BufferQueue();
            mMuxThread = new HandlerThread("muxer");
            mMuxThread.start();
            mMuxHandler = new Handler(mMuxThread.getLooper());
            return _start(mMp4MuxerHanlde,mWritePath);
        }
    }

    @Override
    public void stop() {
        HandlerThread muxThread;
        // The lock is dropped before join because posted tasks synchronize on this object. Joining
        // while holding it would block those tasks and so the join itself.
        synchronized (this){
            muxThread = mMuxThread;
            if(muxThread!=null){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					// quitSafely lets messages already due run before the looper exits, so samples
					// posted before stop are still written.
					muxThread.quitSafely();
				} else {
					muxThread.quit();
				}
			}
        }
        if(muxThread!=null){
            try {
                muxThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this){
            mMuxThread = null;
            mMuxHandler = null;
            if(mAacQueue!=null){
                mAacQueue.release();
                mAacQueue = null;
            }

            if(mH264Queue!=null){
                mH264Queue.release();
                mH264Queue = null;
            }
            // The native output is finalized only after the thread has ended, so no write can
            // follow it.
            _stop(mMp4MuxerHanlde,0L);
        }
    }

    @Override
    public boolean writeSimpleData(int trackIndex, byte[] data, long ts, boolean isKeyFrame) {
        synchronized (this){
            if(mMp4MuxerHanlde==0){
                return false;
            }
			BufferQueue bufferQueue ;
			// Track 0 is video and track 1 is audio; any other index is rejected with false.
			if(trackIndex==0){ //video
				bufferQueue = mH264Queue;
			}else if(trackIndex==1){ //audio
                bufferQueue = mAacQueue;
			}else{
				return false;
			}
			byte[] temp = null;
			if(data!=null){
				if(trackIndex ==0 ){
					// The frame is copied so the later write on the mux thread sees these bytes
					// even if the caller reuses its array.
					temp = new byte[data.length];
					System.arraycopy(data,0,temp,0,data.length);
				}else{
					// prepend a 7-byte ADTS header to the raw AAC frame
					temp = new byte[data.length+7];
					MediaCoreUtils.addADTStoPacket(temp,mASampleRate,mAChannelCnt);
					// A 100-byte AAC frame becomes a 107-byte array with the header in bytes 0 to
					// 6 and the payload from offset 7.
					System.arraycopy(data,0, temp, 7,data.length);
				}

				BufferQueue.MediaSample sample = new BufferQueue.MediaSample();
				sample.mData = temp;
				sample.mTimeStamp = ts;
				sample.mIsKeyFrame = isKeyFrame;
				sample.mTrackIndex = trackIndex;
				if(bufferQueue!=null){
					bufferQueue.offer(sample);
				}
			}

            // Each call posts one task, and each task polls one sample, so samples reach native
            // code in offer order. A call with null data queues nothing but still posts a task,
            // which writes that track's oldest pending sample, if any.
            if(mMuxHandler!=null){
                mMuxHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (Mp4Muxer.this) {
                            // Rechecked inside the task because release may have run between
                            // posting and execution.
                            if(mMp4MuxerHanlde==0){
                                return;
                            }
                            BufferQueue.MediaSample sample = bufferQueue.poll();
                            if(sample!=null){
                                _writeSimpleData(mMp4MuxerHanlde,sample.mTrackIndex,sample.mData,sample.mTimeStamp,sample.mIsKeyFrame);
                            }
                        }
                    }
                }) ;
            }
            return true;
        }
    }

}
