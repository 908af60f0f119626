/*
 * Supplies one still bitmap as a source frame for the GL processing pipeline. A bitmap arrives
 * through a constructor, setBitmap, loadResource or loadFile; replaceBitmap stores it and raises
 * textureNeedsUpload, and the next drawFrame uploads it into texture_in and rebuilds the quad
 * vertices. Size, aspect and render-mode changes are queued with runAsyncOnVideoProcessContext, so
 * width, height, aspectRatio and renderMode change on the same context that draws. fitRenderSize
 * picks an output size from the bitmap and aspectRatio, and updateRenderVertices then scales the
 * quad to stretch, fit or cover that output.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import sdk.android.innshortvideo.innimageprocess.gl.TextureLoader;
import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;

public class ImagePicture extends TextureFrame implements ISrcRender {
    public static final String LOG_TAG = "GLImagePicture";

    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private boolean textureNeedsUpload;
    private boolean active;
    private int renderMode;
    private boolean sizeChanged = false;
    private boolean modeChanged = false;
    protected float aspectRatio = 0;
    private boolean bitmapChanged = false;
    private Context context;

    /**
     * Deletes the previous GL texture before loading the new one, so replacing the bitmap does not
     * leave an orphaned texture name; it needs a current GL context, which drawFrame provides.
     */
    private void uploadTexture() {
        if(texture_in != 0){
            int[] oldTex = new int[]{texture_in};
            GLES20.glDeleteTextures(1, oldTex, 0);
        }
        texture_in = TextureLoader.loadTexture(bitmap);
        textureNeedsUpload = false;
        markAsDirty();
    }

    public ImagePicture(Bitmap bitmap) {
        super();
        setBitmap(bitmap);
    }

    /**
     * The frame is drawn later on the process context at timestamp zero, not before start returns.
     */
    public void start(){
        active = true;

        runAsyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock(){
            public void execute() {
                mCurTimestampus = 0;
                markAsDirty();

                onDrawFrame();
            }
        });
    }

    @Override
    public void destroy(){
        // After deleting the texture, textureNeedsUpload is raised so a later draw would upload
        // the bitmap again.
        stop();
        super.destroy();
        if(texture_in != 0){
            int[] oldTex = new int[]{texture_in};
            GLES20.glDeleteTextures(1, oldTex, 0);
        }

        textureNeedsUpload = true;
        active = false;
    }

    @Override
    protected void drawFrame(){
        // With no render size yet, fitRenderSize(0, 0) derives one from the bitmap and
        // aspectRatio; if it is still zero, for example because no aspect was set, the frame is
        // skipped.
        if(getWidth() == 0 || getHeight() == 0) {
            fitRenderSize(0, 0);
            if(getWidth() == 0 || getHeight() == 0) return;
        }
        if (textureNeedsUpload) {
            uploadTexture();
        }
        // Vertices depend on the bitmap ratio, the output ratio and the mode, so they are rebuilt
        // whenever any of those was flagged.
        if(sizeChanged ||  modeChanged || bitmapChanged){
            updateRenderVertices();
            modeChanged = modeChanged = bitmapChanged = false;
        }
        super.drawFrame();
    }

    public void stop(){
        active = false;
    }

    @Override
    public void setRenderSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        sizeChanged = true;

    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The bitmap held so far is recycled when a non-null one replaces it; a null argument keeps
     * the old bitmap but still forces a re-upload.
     */
    private void replaceBitmap(Bitmap bmp) {
        if (bmp != null) {
            if(bitmap != null){
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = bmp;
            bitmapWidth = bmp.getWidth();
            bitmapHeight = bmp.getHeight();
            bitmapChanged = true;
            // Each new bitmap resets curRotation to 2 and sets mirror; curRotation's parity
            // decides whether width and height swap in the ratio math.
            curRotation = 2;
            mirror = true;
        }
        textureNeedsUpload = true;
    }


    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmap(Bitmap bitmap) {
        replaceBitmap(bitmap);
    }

    /**
     * inScaled = false decodes the resource at its stored pixel size instead of scaling it for
     * screen density; context must already be set, which only the Context constructor does.
     */
    public void loadResource(int rid){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), rid, options);
        replaceBitmap(bitmap);
    }

    public ImagePicture(Context context,int rid){
        this.context = context;
        loadResource(rid);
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

    public void loadFile(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        replaceBitmap(bitmap);
    }

    /**
     * A non-zero requested size wins and is applied only when it differs from the current one;
     * otherwise the size is derived from the bitmap and aspectRatio. Example with a 1000x500
     * bitmap and aspect 1: mode 1 gives 1000x1000, mode 2 gives 500x500, mode 0 gives 500x500; any
     * other mode yields 0x0.
     */
    protected void fitRenderSize(int dstWidth, int dstHeight) {
        if (dstWidth != 0 && dstHeight != 0) {
            if (getWidth() != dstWidth || getHeight() != dstHeight) {
                setRenderSize(dstWidth, dstHeight);
            }
        } else if (bitmapWidth != 0 && bitmapHeight != 0 && aspectRatio > 0){
            float srcRatio = 0;
            // An odd curRotation is a quarter turn, so the bitmap's sides are swapped before
            // comparing ratios.
            if (curRotation % 2 == 0) {
                srcRatio = ((float) bitmapWidth) / (float) bitmapHeight;
            } else {
                srcRatio = ((float) bitmapHeight) / (float) bitmapWidth;
            }
            int dstWidthFix = 0, dstHeightFix = 0;
            if (curRotation % 2 == 0) {
                dstWidthFix = bitmapWidth;
                dstHeightFix = bitmapHeight;
            } else {
                dstWidthFix = bitmapHeight;
                dstHeightFix = bitmapWidth;
            }

            switch (renderMode) {
                case 0:
                    // shorter bitmap side, stretched to the requested aspect
                    int nW = bitmapWidth;
                    int nH = bitmapHeight;
                    int minSize = nW > nH ?nH:nW;
                    if (aspectRatio > 1) {
                        // Example: shorter side 500 with aspect 16/9 gives 888x500.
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

            setRenderSize(dstWidthFix, dstHeightFix);


        }
    }

    public ImagePicture(String path) {
        loadFile(path);
    }

    @Override
    public  void  setSrcRenderAspect(int w, int h){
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
    public void updateRenderMode(int mode){
        runAsyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
            public void execute() {
                // Only an actual change raises modeChanged, so repeated calls with the same mode
                // trigger no vertex rebuild.
                if( renderMode != mode){
                    renderMode = mode;
                    modeChanged = true;
                }
            }
        });
    }

    @Override
    public void updateRenderVertices(){
        final int sw = bitmapWidth;
        final int sh = bitmapHeight;
        float srcRatio = 0;
        if (curRotation % 2 == 0) {
            srcRatio = sw / (float) sh;
        } else {
            srcRatio = sh / (float) sw;
        }
        float dstRatio = getWidth() / (float) getHeight();
        switch (renderMode) {
            case 2:{
                // scale the quad beyond the output so the image covers it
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
                // shrink the quad so the whole image fits inside the output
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
                // Mode 0 fills the output exactly, stretching the image to whatever ratio the
                // output has.
                setRenderVertices(new float[]{-1,-1,1,-1,-1,1,1,1});

                break;
        }

    }

    /**
     * Accepts the call but does nothing.
     */
    @Override
    public void setSrcRenderModeAndSize(int mode, int width, int height) {}

}
