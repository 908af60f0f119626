/*
 * Displays processed GL textures in a view by forwarding each frame to an inner ImageRenderer,
 * which scales a quad to the view's size and draws it on the shared GLProcessContext. The hosting
 * view reports its lifecycle through onViewCreated, onViewSizeChanged and onViewDestroyed. These
 * set the renderer's size and forward to the optional surface texture listener. The mode and
 * rotation setters only record values and raise flags. The renderer reads and clears those flags
 * on the next frame with a valid texture and size, so changes take effect then.
 */
package sdk.android.innshortvideo.innimageprocess.output;

import android.opengl.GLES20;
import android.util.Log;

import sdk.android.innshortvideo.innimageprocess.gl.BaseGLRenderer;
import sdk.android.innshortvideo.innimageprocess.gl.GLProcessContext;
import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;

public abstract class GLImageViewOutput implements GLTextureInputRenderer,IImageProcessView{

	public static final String LOG_TAG = "GLImageViewOutput";

	/**
	 * Shared with ImageRenderer, which clears this flag and rotationChanged after it rebuilds the
	 * quad.
	 */
	private boolean modeChanged = false;
	private volatile boolean rotationChanged = false;
	private boolean viewCreated = false;
	private int renderMode = 1;
	private volatile int renderRotation = 0;

	private volatile boolean released = false;

	private IImageProcessSurfaceTextureListener surfaceTextureListener;
	private ImageRenderer renderer;

	public GLImageViewOutput() {

		renderer = new ImageRenderer();
	}

	@Override
	public boolean setRenderMode(int mode) {
		// Only modes 0 to 2 are accepted, matching the cases of the switch in
		// ImageRenderer.newTextureReady.
		if (mode < 0 || mode > 2) {
			return false;
		} else {
			if (renderMode != mode) {
				modeChanged = true;
			}
			renderMode = mode;
		}
		return true;
	}

	@Override
	public boolean setRenderRotation(int rotation) {
		// Only values 0 to 3 are accepted. Odd values make the renderer swap the input width and
		// height when it computes the aspect ratio.
		if (rotation > 3 || rotation < 0) {
			return false;
		}

		if (renderRotation != rotation) {
			renderRotation = rotation;
			rotationChanged = true;
		}

		return true;
	}

	@Override
	public void addSurfaceTextureListener(IImageProcessSurfaceTextureListener listener) {
		this.surfaceTextureListener = listener;
	}

	@Override
	public void clearLastFrame() {
		if (renderer != null)
			renderer.clearToBackground();
	}

	@Override
	public void destroy() {

		if(renderer != null) {
			// The renderer is captured so its GL teardown runs on the GL context while the field
			// is cleared at once. The null-checked methods then skip it.
			final ImageRenderer target = renderer;
			GLProcessContext.getInstance().runOnContext(new ProcessQueue.ExecuteBlock() {
				@Override
				public void execute() {
					target.destroy();
				}
			});
			renderer = null;
		}
		surfaceTextureListener = null;
	}

	@Override
	public void registerTextureIndices(int frameIndex, TextureFrame texture) {
	}

	@Override
	public void unregisterTextureIndices(int index) {
		if (this.renderer != null)
			this.renderer.unregisterTextureIndices(index);
	}

	@Override
	public void newTextureReady(int texture_in, TextureFrame frame, boolean needsFlush, long timestamp_us) {
		renderer.newTextureReady(texture_in, frame, needsFlush, timestamp_us);
	}

	@Override
	public void setRotation(int rotation, boolean mirror) {
		if (this.renderer != null)
			this.renderer.applyRotation(rotation, mirror);
	}

	public void onViewSizeChanged(int width, int height){
		if (renderer!=null) {
			renderer.setRenderSize(width, height);
		}
		Log.e(LOG_TAG, "onGLImageViewSizeChanged  comes");
		if(surfaceTextureListener != null)
			surfaceTextureListener.onSurfaceTextureUpdated(width, height);
	}

	public void onViewCreated(int width, int height){
		Log.e(LOG_TAG, "onGLImageViewCreated comes");
		if (renderer!=null) {
			renderer.setRenderSize(width, height);
		}
		if(surfaceTextureListener!=null)
			surfaceTextureListener.onSurfaceTextureCreated(width, height);
		// Until this is set, ImageRenderer keeps needsUpdate true and rebuilds the quad on every
		// frame.
		this.viewCreated = true;
	}

	public void onViewDestroyed(Object surface){
		Log.e(LOG_TAG, "onGLImageViewDestroyed  comes");
		GLProcessContext.getInstance().releaseSurface(surface);
		if(surfaceTextureListener != null)
			surfaceTextureListener.onSurfaceTextureDestroyed();
	}

	public boolean handleTouch(int action, float x, float y){
		return false;
	}

	private class ImageRenderer extends BaseGLRenderer  implements GLTextureInputRenderer {

		private float inputAspect = 1f;
		private float viewAspect = 1f;
		private float scaleX = 1f;
		private float scaleY = 1f;

		private boolean needsUpdate = true;
		private boolean sizeDirty = false;

		private int delayMs = 0;
		private long startTime = 0;
		private boolean delayPassed = false;
		private int lastInputWidth = 0;
		private int lastInputHeight = 0;

		/**
		 * The curRotation set here is replaced with renderRotation the next time newTextureReady
		 * rebuilds the quad.
		 */
		public void applyRotation(int rotation, boolean mirror) {
			curRotation = rotation;
			this.mirror = mirror;
		}

		@Override
		protected void initWithGLContext() {

			super.initWithGLContext();
		}

		@Override
		public void newTextureReady(int texture_in, TextureFrame frame, boolean needsFlush, long timestamp_us) {

			// A negative texture redraws the current state without touching the geometry or the
			// start delay.
			if (texture_in < 0) {
				onDrawFrame();
				return;
			}

			// With delayMs at 0 the first frame passes at once, because startTime is 0 and the
			// elapsed time is never below 0. A nonzero delay first stamps startTime in
			// milliseconds, then drops frames until delayMs have elapsed.
			if (!delayPassed) {

				if (delayMs == 0 || startTime != 0) {
					if ((System.nanoTime() / 1000000) - startTime < delayMs) {
						return;
					}
					delayPassed = true;
				} else {
					startTime = System.nanoTime() / 1000000;
					return;
				}
			}
			this.texture_in = texture_in;

			boolean changeSize = false;

			// Frames are skipped while the input or the view has a zero dimension, which also
			// keeps the aspect ratios below from dividing by zero.
			if ((frame.getWidth() == 0) || (frame.getHeight() == 0) || (getWidth() == 0) || (getHeight() == 0))
				return;

			if (lastInputWidth != frame.getWidth() || lastInputHeight != frame.getHeight()) {
				lastInputWidth = frame.getWidth();
				lastInputHeight = frame.getHeight();
				changeSize = true;
			}

			// The quad is rebuilt only when something that shapes it changed: frames before the
			// view exists, a view resize, a mode or rotation change, or a new input size.
			if (needsUpdate || sizeDirty || modeChanged || rotationChanged||changeSize) {
				sizeDirty = false;
				modeChanged = false;
				rotationChanged = false;

				curRotation = renderRotation;
				// For example, a 1280x720 frame gives 1.778 at rotation 0 or 2, and 0.5625 at
				// rotation 1 or 3.
				float inAspect = ((curRotation % 2) == 0) ? (float) frame.getWidth() / (float) frame.getHeight() : (float) frame.getHeight() / (float) frame.getWidth();

				inputAspect = inAspect;
				viewAspect = (float) getWidth() / (float) getHeight();

				// The mode is always forced to 2, whatever setRenderMode chose.
				renderMode = 2;
				switch (renderMode) {
					case 0:
						setRenderVertices(new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f,});
						break;
					case 1:
						// Fit the whole input inside the view, shrinking the shorter side.
						if (inputAspect > viewAspect) {
							// Example: input 1.778 in a 720x1280 view (0.5625) gives scaleY 0.316
							// and scaleX 1, leaving bars above and below the image.
							scaleY = viewAspect / inputAspect;
							scaleX = 1f;
						} else {
							scaleX = inputAspect / viewAspect;
							scaleY = 1f;
						}

						// Vertices go bottom-left, bottom-right, top-left, top-right in clip
						// space.
						float[] vtx = new float[8];
						vtx[0] = -scaleX;
						vtx[1] = -scaleY;
						vtx[2] = scaleX;
						vtx[3] = -scaleY;
						vtx[4] = -scaleX;
						vtx[5] = scaleY;
						vtx[6] = scaleX;
						vtx[7] = scaleY;
						setRenderVertices(vtx);

						break;
					case 2:
						// Fill the whole view, letting the longer side overflow.
						if (inputAspect > viewAspect) {
							// Same example in this mode gives scaleX 3.16 and scaleY 1, so the
							// quad spans about -3.16 to 3.16 and the sides are cropped.
							scaleX = inputAspect / viewAspect;
							scaleY = 1f;
						} else {
							scaleY = viewAspect / inputAspect;
							scaleX = 1f;
						}

						float[] vtx_c = new float[8];
						vtx_c[0] = -scaleX;
						vtx_c[1] = -scaleY;
						vtx_c[2] = scaleX;
						vtx_c[3] = -scaleY;
						vtx_c[4] = -scaleX;
						vtx_c[5] = scaleY;
						vtx_c[6] = scaleX;
						vtx_c[7] = scaleY;
						setRenderVertices(vtx_c);
						break;
				}
			}
			onDrawFrame();

			// needsUpdate stays set until a frame is drawn after the view has been created.
			if (needsUpdate && viewCreated) {
				needsUpdate = false;
			}
		}

		@Override
		public int nextAvalibleTextureIndices() {
			return 0;
		}

		@Override
		public void onDrawFrame() {
			super.onDrawFrame();
			GLProcessContext.getInstance().flush();
		}

		@Override
		public void setRenderSize(int width, int height) {
			this.width = width;
			this.height = height;
			// Flags the quad for a rebuild on the next frame so the new view aspect is applied.
			sizeDirty = true;
		}

		@Override
		public void registerTextureIndices(int frameIndex, TextureFrame texture) {
		}

		@Override
		public void unregisterTextureIndices(int index) {
			// Sets the same -1 that clearToBackground leaves; newTextureReady replaces it with the
			// next valid texture.
			texture_in = -1;
		}

		public void clearToBackground() {
			// Runs synchronously on the processing context. It binds the default framebuffer 0 so
			// the clear reaches the display surface rather than an offscreen target, and waits
			// with glFinish before flushing.
			runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
				@Override
				public void execute() {
						GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
						GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());
						GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
						GLES20.glFinish();
						GLProcessContext.getInstance().flush();
				}
			});
			texture_in = -1;
		}
	}
}
