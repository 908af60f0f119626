/*
 * Records the processed video stream to a file by attaching a texture output to the end of the
 * render chain and feeding its frames, plus the source's audio, into a media-core exporter.
 * startToSave sets up the source, the texture output and the exporter, then sets the exporting
 * flag, and stopSave undoes that setup. While exporting is set, textureOut and the byte-array
 * encodeAudioFrame forward data; otherwise they drop it. Exporter and source events are posted
 * through HandlerListener to the session listener as status codes: 4000 for progress, 4001 for
 * completion and -4001 for failure. When the source reports that the export has ended, stopSave
 * runs.
 */
package com.android.innoshortvideo.core.InnoAVSession;

import android.content.Context;
import android.opengl.EGLContext;
import android.util.Log;

import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVUtils.HandlerListener;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoMediaUtils;
import com.brinotia.media.core.IMediaCoreExportListener;
import com.brinotia.media.core.MediaCoreExport;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import sdk.android.innshortvideo.innimageprocess.gl.GLProcessContext;
import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.input.BaseExportableInput;
import sdk.android.innshortvideo.innimageprocess.listener.ExportListener;
import sdk.android.innshortvideo.innimageprocess.output.IImageProcessAudioEncodeTarget;
import sdk.android.innshortvideo.innimageprocess.output.ImageProcessTextureOut;

public class ExportSession extends InnoAVSessionBase implements IMediaCoreExportListener, IImageProcessAudioEncodeTarget, ImageProcessTextureOut.TextureOutListener {

    /**
     * Set only after beginExport passes its checks, so a start that is turned down reports
     * nothing.
     */
    private IInnoAVSessionListener listener;
    /**
     * Total length reported by the source's export listener, sent with every progress status in
     * place of the exporter's total.
     */
    private long duration;
    private MediaCoreExport mediaCoreExport;
    /**
     * Gates frame forwarding and makes starting and stopping ignore repeated calls.
     */
    private  boolean exporting = false;
    /**
     * Created once and reused across exports; destroy releases it through the shared GL context.
     */
    private ImageProcessTextureOut textureOutput = null;
    public ExportSession(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        // Stopping first detaches the texture output from the chain before the base class tears
        // the chain down.
        if(exporting){
            stopSave();
        }
        super.destroy();
        if(textureOutput != null){
            textureOutput.removeAllTarget();
            GLProcessContext.getInstance().release(textureOutput);
        }
    }

    @Override
    public void encodeAudioFrame(ByteBuffer buffer, int length, long timeStamp) {

    }

    @Override
    public void audioCaptureError(int errorCode) {

    }

    @Override
    public void encodeAudioFrame(byte[] frame, int offset, int length, long timestamp) {
        // Audio arriving before start or after stop is dropped.
        if (!exporting)return;
        if(mediaCoreExport != null){
            mediaCoreExport.sendAudioFrame(frame,offset,length,timestamp);
        }
    }

    @Override
    public void setHasAudioTrack(boolean hasAudio) {
    }

    @Override
    public void onPusherStatus(final int status, final int progress, final int duration) {
        if(listener != null){
            HandlerListener.getInstance().handle(new Runnable() {
                @Override
                public void run() {
                    listener.onSessionStatus(status,progress,duration);
                }
            });

        }
    }

    @Override
    public void onWriteCanceled() {
        if(listener != null){
            HandlerListener.getInstance().handle(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void onWriteCompleted() {
        if(listener != null){
            HandlerListener.getInstance().handle(new Runnable() {
                @Override
                public void run() {
                    listener.onSessionStatus(4001,0L,0L);
                }
            });
        }
    }

    @Override
    public void onWriteFailed(Exception ex) {
        if(listener != null){
            HandlerListener.getInstance().handle(new Runnable() {
                @Override
                public void run() {
                    listener.onSessionStatus(-4001,0L,0L);
                }
            });
        }
    }

    @Override
    public void onWriteProgress(final  long offset,final long total) {
        if(listener != null){
            Log.e("onSessionStatus","seesion progress comes 0!");
            HandlerListener.getInstance().handle(new Runnable() {
                @Override
                public void run() {
                    // The exporter's own total is replaced by the duration that the source
                    // reported.
                    listener.onSessionStatus(4000,offset,duration);
                }
            });
        }
    }

    /**
     * 初始化编码环境并且开始编码
     */
    @Override
    public void startToSave(InnoAVExportConfig config,IInnoAVSessionListener listener) {
        beginExport(config,listener);
    }

    @Override
    public void stopSave() {
        if (!exporting)return;
        // Detaches from the same node that beginExport attached to: the last filter, or the source
        // when there are no filters.
        ArrayList<BasicFilter> filters =  filterManager.listFilters();
        if(filters.size() > 0){
            filters.get(filters.size() -1).removeTarget(textureOutput);
        }else{
            source.removeTarget(textureOutput);
        }
        textureOutput.setTextureOutListener(null);
        mediaCoreExport.stopExport();
        mediaCoreExport.setListener(null);
        // The exporter is discarded, so the next start builds and starts a new one.
        mediaCoreExport = null;
        exporting = false;
    }

    @Override
    public void textureOut(int textureId, int width, int height, long textureAt) {
        if (!exporting)
            return;
        if(mediaCoreExport !=null){
            // The timestamp is divided by 1000 before sending, so 33,366,000 is passed as 33,366.
            mediaCoreExport.sendVideoFrame(textureId,textureAt/1000,width,height);
        }
    }

    /* 初始化相关：加入OUT输出，初始化编码器*/
    private void beginExport(InnoAVExportConfig config, IInnoAVSessionListener listener) {
        if (exporting)
            return;
        // Only exportable inputs can drive an export; any other source makes the call do nothing.
        if(source == null || !(source instanceof BaseExportableInput))return;
        int mode = InnoMediaUtils.getSrcRenderMode(config.getEncodeMode());
        // A negative render mode means the configured encode mode has no matching source mode, and
        // the export is not started.
        if(mode < 0){
            return;
        }
        ((BaseExportableInput) source).setRenderMode(mode);
        ((BaseExportableInput) source).setExportSize((int) config.getVideoWidth(),(int) config.getVideoHeight());

        this.listener = listener;
        if(textureOutput == null){
            textureOutput = new ImageProcessTextureOut();
        }
        textureOutput.setTextureOutListener(this);
        ArrayList<BasicFilter> filters = filterManager.listFilters();
        // The output joins the end of the chain so that exported frames carry every filter.
        if(filters.size() > 0){
            filters.get(filters.size()-1).addTarget(textureOutput);
        }else{
            source.addTarget(textureOutput);
        }
        if(mediaCoreExport == null){
            mediaCoreExport = new MediaCoreExport();
            // The exporter shares the processing EGL context, which lets it read the texture ids
            // passed to it in textureOut.
            EGLContext glcontext = GLProcessContext.getInstance().getEGLContext();
            mediaCoreExport.initEGLContext(glcontext);
            mediaCoreExport.initExportInfo(config.getMediaCoreExportSetting(),false);
            mediaCoreExport.setListener(this);
            mediaCoreExport.startExport(config.getOutPath());
        }
        // Set after the exporter starts and before the source is wired, so frames and audio that
        // arrive next are forwarded.
        exporting = true;
        ((BaseExportableInput)source).setAudioEncodeTarget(this);
        ((BaseExportableInput)source).setExportListener(new ExportListener(){
            @Override
            public void onExportCompleted() {
                HandlerListener.getInstance().handle(new Runnable() {
                    @Override
                    public void run() {
                        // Stopping is posted through HandlerListener, not run inside the source
                        // callback.
                        stopSave();
                    }
                });
                return;
            }

            @Override
            public void onExportFailed(Exception e) {
                if (ExportSession.this.listener != null) {
                    // Unlike the other status paths, this failure status is delivered on the
                    // calling thread, before stopSave is posted.
                    ExportSession.this.listener.onSessionStatus(-4001,0L,0L);
                }
                HandlerListener.getInstance().handle(new Runnable() {
                    @Override
                    public void run() {
                        stopSave();
                    }
                });
            }

            @Override
            public void onExportDuration(long duration) {
                ExportSession.this.duration = duration;
            }
        });
    }
}
