package sdk.android.innshortvideo.innimageprocess.output;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import sdk.android.innshortvideo.innimageprocess.gl.GLProcessContext;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;

/**
 * SurfaceView to handle incoming video frames.
 * 
 */
public class ImageProcessSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback, GLTextureInputRenderer, IImageProcessView
{
    public static final String TAG = "ImageProcessSurfaceView"; 

    private GLImageViewOutput mView;

    public ImageProcessSurfaceView(Context context) {
        super(context);
        universeConstructor();
    }

    /**
     * All three constructors call this. It registers the holder callback and creates the delegate
     * that receives every forwarded call.
     */
    private void universeConstructor() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        mView = new SurfaceViewDelegate(this);
    }

    /**
     * View output that hands the host SurfaceView to the GL context when the
     * view is created.
     */
    private static class SurfaceViewDelegate extends GLImageViewOutput {
        private SurfaceView surfaceView = null;

        public SurfaceViewDelegate(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
        }

        @Override
        public void onViewCreated(int width, int height) {
            // The SurfaceView is attached to the shared GL context before the base class handles
            // creation.
            GLProcessContext.getInstance().attachSurfaceView(surfaceView);
            super.onViewCreated(width, height);
        }

        @Override
        public void destroy() {
            // Clearing the reference stops the delegate from holding the view after destroy.
            surfaceView = null;
            super.destroy();
        }

        @Override
        public int nextAvalibleTextureIndices() {
            return 0;
        }
    }    

    public ImageProcessSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        universeConstructor();
    }

    public ImageProcessSurfaceView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        universeConstructor();
    }

    @Override
    /** 
     * Add surfacetexture listener to render engine.
     * 
     * Args:
     * @param listener The surface texture listener.
     */   
    public void addSurfaceTextureListener(
            IImageProcessSurfaceTextureListener listener) {
        if (mView != null) {
            mView.addSurfaceTextureListener(listener);
        }
    }

    @Override
    public void clearLastFrame() {
        if (mView != null) {
            mView.clearLastFrame();
        }
    }

    @Override
    /**
     * Destroy the view output and release it. 
     */
    public void destroy() {
        if (mView != null) {
            mView.destroy();
        }

        // With mView null, every later forwarded call becomes a no-op.
        mView = null;
    }

    @Override
    /**
     * New texture frame event, forwarded to the view output.
     */
    public void newTextureReady(int texture_in, TextureFrame output_frame,
            boolean rendered, long timeStamp) {
        if (mView != null) {
            mView.newTextureReady(texture_in, output_frame, rendered,
                    timeStamp);
        }
    }

    @Override
    /**
     * Set rendering mode.
     */
    public boolean setRenderMode(int mode) {
        if (mView != null) {
            mView.setRenderMode(mode);
        }
        // Always returns false, whatever the delegate does.
        return false;
    }

    @Override
    /**
     * Set rendering rotation.
     */
    public boolean setRenderRotation(int rotation) {
        if (mView != null) {
            mView.setRenderRotation(rotation);
        }

        return false;
    }

    @Override
    /**
     * Set rotation of the view output.
     */
    public void setRotation(int rotation, boolean flag) {
        if (mView != null) {
            mView.setRotation(rotation, flag);
        }
    }

    @Override
    /** 
     * Callback when the surface has changed size.
     * 
     * Notifies the view that the view size has changed
     * @param width - the new width of the view
     * @param height - the new height of the view
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        if (mView != null) {
            mView.onViewSizeChanged(width, height);
        }
    }

    @Override
    /**
     * Called when the surface is first created.
     */
    public void surfaceCreated(SurfaceHolder holder) {

        Log.i(TAG, "onSurfacetextureAvailable comes");
        if (mView != null) {
            // Passes the view's current size, which may be updated later through surfaceChanged.
            mView.onViewCreated(getWidth(), getHeight());
        }
    }

    @Override
    /**
     * Called when the surface is destroyed.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mView != null) {
            mView.onViewDestroyed(this);
        }
    }

    @Override
    public int nextAvalibleTextureIndices() {
        return 0;
    }

    @Override
    public void unregisterTextureIndices(int textureIndex) {
        if (mView != null) {
            mView.unregisterTextureIndices(textureIndex);
        }
    }

    @Override
    public void registerTextureIndices(int textureIndex, TextureFrame frame) {
    }
}
