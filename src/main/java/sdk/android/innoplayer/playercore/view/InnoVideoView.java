/*
 * Shows player video on a TextureView and keeps the picture's shape. When the view's
 * SurfaceTexture appears, it is wrapped in a Surface and handed to the SurfaceListener. On
 * teardown the listener gets null before that Surface is released. Video size, view size and
 * render mode each feed applyTransform, which rescales the stretched picture about the view's
 * centre. It does nothing until both sizes are known, so these calls may come in any order.
 */
package sdk.android.innoplayer.playercore.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * The surface an InnoMediaPlayer draws into. Render mode 0 fits the whole video into the view
 * (bars where the ratios differ); 1 fills the view and crops what overflows.
 */
public class InnoVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final int RENDER_MODE_FIT = 0;
    private static final int RENDER_MODE_FILL = 1;

    /**
     * Any value other than 1 is treated as fit by applyTransform.
     */
    private int mRenderMode = RENDER_MODE_FIT;
    private int mVideoWidth;
    private int mVideoHeight;
    private Surface mSurface;
    private SurfaceListener mSurfaceListener;

    /**
     * How the player learns that the surface came or went.
     */
    public interface SurfaceListener {
        void onSurfaceChanged(Surface surface);
    }

    public InnoVideoView(Context context) {
        this(context, null);
    }

    public InnoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
        applyTransform();
    }

    public void setSurfaceListener(SurfaceListener listener) {
        mSurfaceListener = listener;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        applyTransform();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTransform();
    }

    /**
     * A TextureView stretches the video to its bounds; this scales it back to the video's ratio,
     * inside the view (fit) or over it (fill), centred.
     */
    private void applyTransform() {
        // Worked case, a 1080x1920 view with 1920x1080 video: scaleX is 1.78 and scaleY is 0.5625.
        // Fit picks 0.5625, giving a matrix of 1.0 by 0.316, so the picture is 1080x607 with bars.
        // Fill picks 1.78, giving 3.16 by 1.0, so the picture is 3413x1920, cropped at the sides.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // A zero size would divide by zero below; the transform is applied later, once
        // setVideoSize or a size change supplies the missing size.
        if (viewWidth == 0 || viewHeight == 0 || mVideoWidth == 0 || mVideoHeight == 0) {
            return;
        }
        float scaleX = (float) mVideoWidth / viewWidth;
        float scaleY = (float) mVideoHeight / viewHeight;
        float scale = mRenderMode == RENDER_MODE_FILL
                ? Math.max(1f / scaleX, 1f / scaleY) : Math.min(1f / scaleX, 1f / scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX * scale, scaleY * scale, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceChanged(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        applyTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The listener is told first so the player stops drawing into the Surface before it is
        // released.
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceChanged(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
