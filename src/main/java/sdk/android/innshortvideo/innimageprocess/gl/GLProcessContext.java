/*
 * Runs GL work on a single queue thread that owns an EGL context. Every runSync or runAsync block
 * first calls ensureContext. The first time, this builds the display, config, context and a 1x1
 * pbuffer and makes them current. A failure is kept in error and blocks further attempts until
 * destroyContext clears it. An attached SurfaceView becomes the window surface that makeCurrent
 * and flush target instead of the pbuffer. setEglContext rebuilds the context to share textures,
 * and release tears it down before stopping the thread and clearing the shared instance.
 */
package sdk.android.innshortvideo.innimageprocess.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.SurfaceView;

import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;

/**
 * A GL thread with its own EGL context. The shared instance is the video process context that
 * every source, filter and view draws on; other instances (frame read-back) share the texture
 * space of a context given with setEglContext. Blocks run with the context current, on a 1x1
 * pbuffer, or on the window of the attached SurfaceView.
 */
public class GLProcessContext {
    private static final String TAG = "GLProcessContext";
    /**
     * Guarded by the class lock, which getInstance and release both take.
     */
    private static GLProcessContext sInstance;

    private final ProcessQueue queue;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface pbuffer;
    private EGLSurface windowSurface;
    private Object window;
    private EGLContext shareContext;
    /**
     * Volatile so that other threads can read readiness and errors written on the queue thread.
     */
    private volatile boolean ready;
    private volatile int error;
    /**
     * True while a share-context rebuild is queued; guarded by this object's lock.
     */
    private boolean creating;

    public static synchronized GLProcessContext getInstance() {
        if (sInstance == null) {
            // The value 4 is passed to ProcessQueue as its maxPending.
            sInstance = new GLProcessContext(4);
        }
        return sInstance;
    }

    public GLProcessContext(int maxPending) {
        queue = new ProcessQueue(TAG, maxPending);
        queue.start();
    }

    /**
     * Makes sure the context exists before work is queued.
     */
    public void prepare() {
        runSync(this::ensureContext);
    }

    /**
     * Shares textures with the given context; the context is (re)built on the queue thread.
     */
    public void setEglContext(final EGLContext share) {
        synchronized (this) {
            // Skips only when no rebuild is pending and the ready context already shares with the
            // given one; a pending rebuild may still target another context.
            if (!creating && ready && share == shareContext) {
                return;
            }
            creating = true;
        }
        boolean queued = queue.runAsync(() -> {
            // Checked again on the queue thread, because an earlier queued rebuild may already
            // have done the work.
            if (!ready || share != shareContext) {
                destroyContext();
                shareContext = share;
                ensureContext();
            }
            synchronized (GLProcessContext.this) {
                creating = false;
            }
        });
        // If the queue refused the task, the flag is cleared so later calls do not skip because of
        // work that never runs.
        if (!queued) {
            synchronized (this) {
                creating = false;
            }
        }
    }

    public int getError() {
        return error;
    }

    public boolean isReady() {
        return ready;
    }

    public long getThreadId() {
        return queue.getThreadId();
    }

    public EGLContext getEGLContext() {
        // Builds the context first, so callers get it, or null when creation failed.
        prepare();
        return context;
    }

    public boolean runAsync(ProcessQueue.ExecuteBlock block) {
        return queue.runAsync(() -> {
            ensureContext();
            block.execute();
        });
    }

    public void runSync(ProcessQueue.ExecuteBlock block) {
        queue.runSync(() -> {
            ensureContext();
            block.execute();
        });
    }

    public void runOnContext(ProcessQueue.ExecuteBlock block) {
        runSync(block);
    }

    public void makeCurrent() {
        if (display != null && context != null) {
            // The window surface wins when one is attached; otherwise the 1x1 pbuffer keeps the
            // context current.
            EGLSurface surface = windowSurface != null ? windowSurface : pbuffer;
            EGL14.eglMakeCurrent(display, surface, surface, context);
        }
    }

    /**
     * Shows what was drawn on the window, or pushes the commands out when there is no window.
     */
    public void flush() {
        if (display != null && windowSurface != null) {
            EGL14.eglSwapBuffers(display, windowSurface);
        } else {
            GLES20.glFlush();
        }
    }

    /**
     * Draws to the view's surface from now on.
     */
    public void attachSurfaceView(final SurfaceView view) {
        runSync(() -> {
            // display and config are null when ensureContext failed, so there is nothing to attach
            // to.
            if (display == null || config == null || view == null) {
                return;
            }
            // Any earlier window surface is dropped first, with the pbuffer made current so the
            // old surface is not destroyed while bound.
            releaseWindow();
            int[] attributes = {EGL14.EGL_NONE};
            try {
                windowSurface = EGL14.eglCreateWindowSurface(display, config, view.getHolder().getSurface(), attributes, 0);
                if (windowSurface == null || windowSurface == EGL14.EGL_NO_SURFACE) {
                    Log.e(TAG, "cannot draw on the view: " + EGL14.eglGetError());
                    windowSurface = null;
                } else {
                    window = view;
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "cannot draw on the view", e);
                windowSurface = null;
            }
            // Binds the new window, or the pbuffer when creation failed.
            makeCurrent();
        });
    }

    /**
     * Stops drawing to the given view (or holder) if it is the attached one.
     */
    public void releaseSurface(final Object surface) {
        runSync(() -> {
            // Callers may pass either the view or its SurfaceHolder.
            if (surface != null && (surface == window
                    || (window instanceof SurfaceView && surface == ((SurfaceView) window).getHolder()))) {
                releaseWindow();
                makeCurrent();
            }
        });
    }

    /**
     * Frees a renderer's GL objects on this context.
     */
    public void release(final BaseGLRenderer renderer) {
        if (renderer != null) {
            runSync(renderer::destroy);
        }
    }

    /**
     * Ends this context and its thread.
     */
    public void release() {
        // Uses the queue directly rather than runSync, which would call ensureContext and build
        // the context again just before tearing it down.
        queue.runSync(this::destroyContext);
        queue.release();
        // Clears the shared instance only when it is this one, so getInstance builds a fresh one
        // next time.
        synchronized (GLProcessContext.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private void ensureContext() {
        // A kept error stops retries until destroyContext clears it.
        if (context != null || error != 0) {
            return;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major version to index 0 and the minor version to index 1.
        int[] version = new int[2];
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            // -1 marks a missing display, as opposed to an EGL error code.
            error = -1;
            display = null;
            Log.w(TAG, "no EGL display");
            return;
        }
        // RGBA 8888 for ES 2, usable for both windows and pbuffers, since makeCurrent switches
        // between the two.
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            error = EGL14.eglGetError();
            return;
        }
        config = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Sharing with shareContext gives this context access to that context's textures.
        context = EGL14.eglCreateContext(display, config,
                shareContext != null ? shareContext : EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            context = null;
            error = EGL14.eglGetError();
            return;
        }
        // A 1x1 pbuffer lets the context be current when no window is attached.
        int[] pbufferAttributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        pbuffer = EGL14.eglCreatePbufferSurface(display, config, pbufferAttributes, 0);
        makeCurrent();
        // ready is set last, only after the context is current.
        ready = true;
    }

    private void releaseWindow() {
        if (display != null && windowSurface != null) {
            EGL14.eglMakeCurrent(display, pbuffer, pbuffer, context);
            EGL14.eglDestroySurface(display, windowSurface);
        }
        windowSurface = null;
        window = null;
    }

    private void destroyContext() {
        // error is reset so the next ensureContext tries again.
        ready = false;
        error = 0;
        if (display == null) {
            return;
        }
        releaseWindow();
        // Unbinds first, because EGL does not free a surface or context while it is still current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (pbuffer != null) {
            EGL14.eglDestroySurface(display, pbuffer);
        }
        if (context != null) {
            EGL14.eglDestroyContext(display, context);
        }
        // Frees this thread's EGL state.
        EGL14.eglReleaseThread();
        pbuffer = null;
        context = null;
        display = null;
    }
}
