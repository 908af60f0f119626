/*
 * Draws incoming textures again on a private GLProcessContext that shares the caller's EGL
 * context. It then hands the result texture to a frame buffer listener, or hands a bitmap to a
 * one-time photo listener. The first frames attach the private context, and each later frame is
 * drawn asynchronously on it. destroy queues the teardown there before releasing the context.
 */
package sdk.android.innshortvideo.innimageprocess.output;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.IntBuffer;

import sdk.android.innshortvideo.innimageprocess.gl.GLProcessContext;
import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;

public class ImageProcessBufferOut extends BasicFilter {

	public static String LOG_TAG = "ImageProcessBufferOut";


    public static int defaultTarget;

	private GLProcessContext processQueue;
	private GLFrameBufferOutListener frameBufferListener = null ;
	private OnTakePhotoListener photoListener ;
    private int renderTarget = defaultTarget ;
	private boolean renderReady ;
	/** 当前编码通道是否已经被释放 */
	private boolean destroyed;

    public ImageProcessBufferOut(int target){
        super();
        renderTarget = target ;
        processQueue = new GLProcessContext(2);
    }

    @Override
    protected void afterDraw() {
		super.afterDraw();

		// The photo listener is one-shot: it receives the pixels of the frame just drawn and is
		// then cleared.
		if(photoListener != null){
			Bitmap bitmap = readBitmap();
			photoListener.onTakePhoto(bitmap);
			photoListener = null;
		}
	}

	@Override
	public void destroy() {
		// The teardown is queued on the private context before release. The field is then cleared
		// so later frames return early.
		processQueue.runOnContext(new ProcessQueue.ExecuteBlock() {
			@Override
			public void execute() {
				finishDestroy();
			}
		});

		processQueue.release();
		processQueue = null;
	}

	@Override
	public void newTextureReady(final int textureId, final TextureFrame frame, boolean needsFlush, final long timestamp_us) {

		// With no listener set, nothing is rendered.
		if(frameBufferListener == null && photoListener == null)
			return ;

		// Setup retries on each frame until the private context reports no error and is ready;
		// only then is renderReady latched.
		if ( !renderReady) {
			//尝试从eglContext加入到VideoProcessContext
           EGLContext glContext = EGL14.eglGetCurrentContext();
		   if(processQueue != null) {
               processQueue.setEglContext(glContext);
               int error = processQueue.getError();
               if (error != 0) return;

               if (!processQueue.isReady()) {
                   return;
               }
               renderReady = true;
           }

			setRenderSize(frame.getWidth(), frame.getHeight());
		}

		if(processQueue == null ){
			return ;
		}
		//另一个context操作同一个纹理,需要同步
		GLES20.glFinish();
        final int width = frame.getWidth() ;
        final int height = frame.getHeight() ;

		// When the queue rejects the block, the frame is dropped with a warning and is not
		// retried.
		if(!processQueue.runAsync(new ProcessQueue.ExecuteBlock() {
			@Override
			public void execute() {

				// finishDestroy sets this flag on the same queue, so blocks that run after
				// teardown skip drawing.
				if(destroyed){
					Log.w(LOG_TAG, "this target has been destroyed.");
					return;
				}

				// The private context is made current before drawing, and the listener then gets
				// texture_out with the stored render target and the current timestamp.
				processQueue.makeCurrent();
				markAsDirty();
				texture_in = textureId;
                setRenderSize(width, height);
				onDrawFrame();
				processQueue.flush();

				if(frameBufferListener != null) {
					frameBufferListener.FrameBufferCome(texture_out, renderTarget, getWidth(), getHeight(), mCurTimestampus);
				}
			}

		})) {
			Log.w(LOG_TAG,"gpu overload!");
		}
	}

	private Bitmap readBitmap(){
		int width = getWidth(), height = getHeight();
		int screenshotSize = width * height;
		IntBuffer pixelBuffer = IntBuffer.allocate(screenshotSize);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
		int pixels[] = new int[screenshotSize];
		int pixelsBuffer[] = pixelBuffer.array();

		// Convert upside down mirror-reversed image to right-side up normal
		// image, swapping red and blue and forcing full alpha.
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				// Row i is written to row height-1-i, so in a 2x2 image source index 0 lands at
				// index 2. The loop also swaps bits 0-7 with bits 16-23, keeps bits 8-15 and sets
				// bits 24-31.
				pixels[(height - i - 1) * width + j] = (pixelsBuffer[i * width + j] & 0xff00ff00) | ((pixelsBuffer[i * width + j] & 0x000000ff) << 16) | ((pixelsBuffer[i * width + j] & 0x00ff0000) >> 16) | 0xff000000;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	public interface GLFrameBufferOutListener{
		void FrameBufferCome(int[] textures, int textureTarget, int w, int h, long timestamp) ;
	}
	public void setFrameBufferListener(GLFrameBufferOutListener listener){
		this.frameBufferListener = listener ;
	}

	/**
	 * Receives the next drawn frame as a bitmap.
	 */
	public interface OnTakePhotoListener {
		void onTakePhoto(Bitmap bitmap);
	}

	public void setOnTakePhotoListener(OnTakePhotoListener recordResult) {
		this.photoListener = recordResult;
	}

	private void finishDestroy(){
		destroyed = true;
		super.destroy();
	}
}
