/*
 * Hosts one child render view in a FrameLayout, chosen by setViewType, and attaches it as a render
 * target to a TextureFrame source. Attachment depends on two events that can come in either order.
 * bindToImageProcessSource records the source but attaches only if the child's surface already
 * exists, and onSurfaceTextureCreated attaches the recorded source once it does. Render mode and
 * rotation are stored here and pushed to the child when it is created and whenever they change.
 * Surface size changes and render mode changes are forwarded to an optional IInnoViewCallBack.
 */
package com.android.innoshortvideo.core.InnoMediaView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.innoshortvideo.core.InnoAVUtils.InnoMediaUtils;
import com.android.innoshortvideo.core.InnoMediaTypeDef;

import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;
import sdk.android.innshortvideo.innimageprocess.output.GLTextureInputRenderer;
import sdk.android.innshortvideo.innimageprocess.output.IImageProcessHardwareBufferBridgeBase;
import sdk.android.innshortvideo.innimageprocess.output.IImageProcessSurfaceTextureListener;

public class InnoMediaVideoView extends FrameLayout implements IImageProcessSurfaceTextureListener {

    public static final String TAG = "InnMediaVideoView";

    /**
     * The values setViewType accepts; any other value makes it throw.
     */
    public static final int RENDER_MODE_IMAGEPROCESS_SURFACE_VIEW = 1;
    public static final int RENDER_MODE_IMAGEPROCESS_TEXTURE_VIEW = 2;

    public InnoMediaVideoView(Context context) {
        super(context);
        initViewView(context);
    }

    public InnoMediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewView(context);
    }

    /**
     * 0 matches neither type constant, so the first call to setViewType with a valid type always
     * builds a child.
     */
    private int mViewType = 0;
    /**
     * The source last passed to bindToImageProcessSource, kept even while not attached so that
     * onSurfaceTextureCreated can attach to it later.
     */
    private TextureFrame mTextureOutput;

    /**
     * volatile, so a callback set on one thread is visible to the surface callbacks when they read
     * it on another.
     */
    private volatile IRenderViewCallbackInternal.IInnoViewCallBack mViewCallback = null;

    private void initViewView(Context context) {
        mContext = context;
    }

    private Context mContext = null;
    private IRenderViewCallbackInternal mRenderView = null;
    private InnoMediaTypeDef.RenderMode mRenderMode = InnoMediaTypeDef.RenderMode.PRESERVE_AR_FIT;
    private InnoMediaTypeDef.RenderRotation mRenderRotation = InnoMediaTypeDef.RenderRotation.PORTRAIT;
    private int mVideoRotationDegree = 0;
    /**
     * True from onSurfaceTextureCreated until onSurfaceTextureDestroyed; bindToImageProcessSource
     * attaches immediately only while it is true.
     */
    private boolean mRenderViewCreated = false;


    public InnoMediaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InnoMediaVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViewView(context);
    }

    /**
     * Removing the old child here only takes it out of the layout; detaching it from the source
     * and destroying it are done by setViewType. The new child is centred at wrap_content size and
     * receives the stored rotation and render mode.
     */
    private void setRenderView(IRenderViewCallbackInternal renderView) {
        //remove old view
        if (mRenderView != null)
        {
            View old = mRenderView.getView();
            mRenderView = null;
            removeView(old);
        }


        // A null argument only removes the current child.
        if (renderView == null)
            return;


        mRenderView = renderView;
        View view = mRenderView.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        view.setLayoutParams(lp);
        addView(view);

        mRenderView.setVideoRotation(mVideoRotationDegree);
        mRenderView.setRenderMode(InnoMediaUtils.getRenderMode(mRenderMode));
        mRenderView.setVideoRotation(InnoMediaUtils.getRenderRation(mRenderRotation));
    }


    /**
     * Example: with the surface created, binding source A and then source B detaches the child
     * from A and attaches it to B. Binding null detaches it from the recorded source and clears
     * the record. Without a render view the call only warns and still records the source.
     */
    public void bindToImageProcessSource(TextureFrame textureOutput) {
        if (mRenderView == null)
        {
            Log.w(TAG, "befroe bind ,must set play type first");
        }

        if (textureOutput != null)
        {
            if (mTextureOutput != null && mTextureOutput != textureOutput)
            {
                mTextureOutput.removeTarget((GLTextureInputRenderer)mRenderView);
            }
            // Before the surface exists only the reference is stored; onSurfaceTextureCreated
            // completes the attachment.
            if (mRenderViewCreated) {
                textureOutput.addTarget((GLTextureInputRenderer )mRenderView);
            }
        }
        else
        {
            if (mTextureOutput != null)
            {
                mTextureOutput.removeTarget((GLTextureInputRenderer)mRenderView);
            }
        }
        mTextureOutput = textureOutput;
    }

    public InnoMediaTypeDef.RenderMode getRenderMode()
    {
        return mRenderMode;
    }

    /**
     * Returns null until setViewType has created a child.
     */
    public GLTextureInputRenderer getView() {
        return (GLTextureInputRenderer) mRenderView;
    }


    @Override
    public void onSurfaceTextureCreated(int width, int height) {

        if (mRenderView != null) {
            // Removing and then re-adding leaves the child attached exactly once after surface
            // creation, whether or not bindToImageProcessSource already attached it.
            if (mTextureOutput != null) {
                mTextureOutput.removeTarget((GLTextureInputRenderer)mRenderView);
                mTextureOutput.addTarget((GLTextureInputRenderer)mRenderView);
            }
        }

        // Set after the re-attach, so a bind arriving after this point attaches directly.
        mRenderViewCreated = true;

        if (mViewCallback != null)
        {
            mViewCallback.InnoViewSizeUpdated(width,height);
        }
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        // Only the flag is cleared; the child stays registered as a target of the source.
        mRenderViewCreated = false;
    }

    @Override
    public void onSurfaceTextureUpdated(int width, int height) {
        if (mViewCallback != null)
        {
            mViewCallback.InnoViewSizeUpdated(width,height);
        }
    }

    @Override
    public boolean onSurfaceTextureViewTouched(int x, float pointXFromTouch, float pointYFromTouch) {
        return false;
    }

    /**
     * Reports the current render mode right away, so a new callback starts from the view's state
     * without waiting for a change.
     */
    public void setInnoViewCallback(IRenderViewCallbackInternal.IInnoViewCallBack iInnoViewCallBack)
    {
        mViewCallback = iInnoViewCallBack;
        //init state
        if (iInnoViewCallBack != null)
        {
            iInnoViewCallBack.InnoViewRenderModeUpdated(mRenderMode);
        }
    }

    public void setRenderMode(InnoMediaTypeDef.RenderMode mode)
    {
        // Stored even when no child exists; setRenderView applies it to the next child created.
        mRenderMode = mode;
        if (mRenderView != null)
        {
            mRenderView.setRenderMode(InnoMediaUtils.getRenderMode(mode));
        }
        if (mViewCallback != null)
        {
            mViewCallback.InnoViewRenderModeUpdated(mode);
        }
    }

    public void setViewType(int viewType)
    {
        // Choosing the current type again does nothing, so the existing child and its attachment
        // stay as they are.
        if (viewType != mViewType)
        {
            //valid type ,check remove
            if (mRenderView != null)
            {
                removeView(mRenderView.getView());
                if (mTextureOutput != null)
                {
                    mTextureOutput.removeTarget((GLTextureInputRenderer)mRenderView);
                }
                // The old child is destroyed through its hardware-buffer bridge interface after it
                // has been removed from the layout and detached from the source.
                IImageProcessHardwareBufferBridgeBase base = (IImageProcessHardwareBufferBridgeBase) this.mRenderView;
                base.destroy();

                mRenderView = null;
            }

            IRenderViewCallbackInternal renderViewCallbackInternal = null;


            //create new
            switch (viewType) {
                case RENDER_MODE_IMAGEPROCESS_TEXTURE_VIEW:
                    break;

                case RENDER_MODE_IMAGEPROCESS_SURFACE_VIEW:
                    ImageProcessSurfaceRenderView imageProcessSurfaceRenderView = new ImageProcessSurfaceRenderView(mContext);
                    renderViewCallbackInternal = imageProcessSurfaceRenderView;
                    break;

                default:
                    // The old child has already been destroyed at this point, and mViewType keeps
                    // its previous value.
                    throw new RuntimeException("Invalid render mode.");
            }

            //register callback
            renderViewCallbackInternal.setSurfaceTextureCallback(this);
            setRenderView(renderViewCallbackInternal);


            mViewType = viewType;
        }
    }

    /**
     * Both lifecycle hooks are empty; a child render view is destroyed only when setViewType
     * replaces it.
     */
    public void onResume()
    {
    }
    public void onDestroy()
    {
    }

}
