/*
 * Gives a renderer an offscreen target. drawFrame lazily creates or rebuilds a framebuffer of the
 * current size, with an RGBA texture and a 16-bit depth buffer. It draws into that framebuffer
 * through the base class only when dirty, then passes texture_out[0], the dirty flag and
 * mCurTimestampus to every registered target. Each target is registered by asking it for its next
 * free texture index, and that index is kept so removal frees the same slot. Decoder-fed
 * subclasses use the external-texture helpers: createExternalTexture sets texture_in and a
 * SurfaceTexture, the shaders sample it through a transform matrix, and releaseExternalTexture
 * undoes both.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.Buffer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.android.innshortvideo.innimageprocess.gl.BaseGLRenderer;
import sdk.android.innshortvideo.innimageprocess.output.GLTextureInputRenderer;

/**
 * A renderer that draws into its own texture (texture_out, through a framebuffer of its render
 * size) and hands that texture to its targets in the order they were added. It draws again only
 * when marked dirty; targets are still told of each frame, with newData false.
 */
public class TextureFrame extends BaseGLRenderer {

    /**
     * Name of the texture-coordinate transform uniform; the vertex shader declares it and
     * externalMatrixHandle looks it up by the same string, so the two must match.
     */
    private static final String UNIFORM_MATRIX = "u_Matrix";

    /**
     * One-element GL name arrays, null until the first drawFrame with a positive size and again
     * after releaseFrameBuffer or destroy.
     */
    protected int[] frameBuffer;
    protected int[] texture_out;
    protected int[] depthRenderBuffer;
    /**
     * Timestamp handed to targets with each frame, in microseconds as the video subclasses set it
     * before drawing.
     */
    protected long mCurTimestampus;

    /**
     * Copy-on-write, so removeAllTarget can remove while iterating and drawFrame's loop walks a
     * snapshot if targets change during delivery.
     */
    private final List<GLTextureInputRenderer> targets = new CopyOnWriteArrayList<>();
    /**
     * The texture index each target gave this source, kept so the same slot can be unregistered
     * later.
     */
    private final Map<GLTextureInputRenderer, Integer> targetIndices = new ConcurrentHashMap<>();
    /**
     * Set from any thread by markAsDirty and cleared by drawFrame after it draws.
     */
    private volatile boolean dirty;
    /**
     * Size the current framebuffer was built at; a mismatch with getWidth or getHeight triggers a
     * rebuild.
     */
    private int frameBufferWidth;
    private int frameBufferHeight;

    /**
     * Ignores null and repeats, so a target holds at most one index from this source; the slot is
     * registered before the target joins the list, so drawFrame only delivers to targets that
     * already have one.
     */
    public void addTarget(GLTextureInputRenderer target) {
        if (target == null || targets.contains(target)) {
            return;
        }
        int index = target.nextAvalibleTextureIndices();
        target.registerTextureIndices(index, this);
        targetIndices.put(target, index);
        targets.add(target);
    }

    /**
     * Returns quietly for null or a target not in the list; if no index was stored, the target is
     * told to free index 0.
     */
    public void removeTarget(GLTextureInputRenderer target) {
        if (target == null || !targets.remove(target)) {
            return;
        }
        Integer index = targetIndices.remove(target);
        target.unregisterTextureIndices(index != null ? index : 0);
    }

    /**
     * The loop walks a snapshot of the copy-on-write list, so removing each target inside it does
     * not disturb the iteration.
     */
    public void removeAllTarget() {
        for (GLTextureInputRenderer target : targets) {
            removeTarget(target);
        }
    }

    /**
     * Requests a real draw on the next drawFrame; without it targets keep receiving the last
     * texture with newData false.
     */
    public void markAsDirty() {
        dirty = true;
    }

    /**
     * Runs right after a draw, while the frame buffer is still bound.
     */
    protected void afterDraw() {
    }

    /**
     * Does nothing at all while either size is not positive.
     */
    @Override
    protected void drawFrame() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // A missing buffer or a size change rebuilds the framebuffer and forces a draw, because
        // the new texture starts with undefined contents.
        if (texture_out == null || frameBufferWidth != getWidth() || frameBufferHeight != getHeight()) {
            initFrameBuffer();
            dirty = true;
        }
        // Captured before the draw clears dirty, so targets learn whether this texture holds a
        // fresh picture.
        boolean newData = dirty;
        if (dirty) {
            // Binding the framebuffer routes the base draw into texture_out instead of the screen;
            // binding 0 afterwards restores the default target for whatever renders next.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            super.drawFrame();
            afterDraw();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            dirty = false;
        }
        // Runs on every frame even when nothing was redrawn: a frame drawn once and then left
        // clean is delivered again with the same texture id and newData false.
        for (GLTextureInputRenderer target : targets) {
            target.newTextureReady(texture_out[0], this, newData, mCurTimestampus);
        }
    }

    /**
     * Frees any old objects first so a resize does not leak them, then allocates an empty RGBA
     * texture of the current size as colour attachment and a 16-bit depth renderbuffer, leaving
     * framebuffer 0 bound; the texture id can change on each rebuild, and targets get it anew with
     * every frame.
     */
    private void initFrameBuffer() {
        releaseFrameBuffer();
        frameBufferWidth = getWidth();
        frameBufferHeight = getHeight();
        frameBuffer = new int[1];
        texture_out = new int[1];
        depthRenderBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenRenderbuffers(1, depthRenderBuffer, 0);
        GLES20.glGenTextures(1, texture_out, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_out[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameBufferWidth, frameBufferHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                texture_out[0], 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthRenderBuffer[0]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, frameBufferWidth, frameBufferHeight);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
                depthRenderBuffer[0]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Each array is checked on its own and nulled after deletion, so a repeat call, or one before
     * any buffer exists, deletes nothing.
     */
    private void releaseFrameBuffer() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer = null;
        }
        if (texture_out != null) {
            GLES20.glDeleteTextures(1, texture_out, 0);
            texture_out = null;
        }
        if (depthRenderBuffer != null) {
            GLES20.glDeleteRenderbuffers(1, depthRenderBuffer, 0);
            depthRenderBuffer = null;
        }
    }

    /**
     * A new external texture (texture_in) and the SurfaceTexture over it, which tells the listener
     * of each frame a decoder draws: VideoMediaFile and VideoExportInput read their frames so.
     */
    protected SurfaceTexture createExternalTexture(SurfaceTexture.OnFrameAvailableListener listener) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // External OES textures accept only nearest or linear filtering and clamp-to-edge
        // wrapping, which is what these parameters set.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // texture_in is the base field read by passExternalTextureValues and freed by
        // releaseExternalTexture.
        texture_in = textures[0];
        SurfaceTexture surfaceTexture = new SurfaceTexture(texture_in);
        surfaceTexture.setOnFrameAvailableListener(listener);
        return surfaceTexture;
    }

    /** The vertex shader of a frame drawn from the external texture through its transform matrix. */
    protected static String externalVertexShader() {
        // The SurfaceTexture matrix is applied to the coordinate as a point (z 0, w 1) so its
        // translation takes effect; positions pass through unchanged.
        return "uniform mat4 " + UNIFORM_MATRIX + ";\n"
                + "attribute vec4 a_Positon;\n"
                + "attribute vec2 a_TexCoord;\n"
                + "varying vec2 v_TexCoord;\n"
                + "void main() {\n"
                + "   v_TexCoord = (" + UNIFORM_MATRIX + " * vec4(a_TexCoord, 0, 1)).xy;\n"
                + "   gl_Position = a_Positon;\n"
                + "}\n";
    }

    /**
     * Sampling an external texture needs the OES extension and samplerExternalOES; the sampler is
     * bound to unit 0 by passExternalTextureValues.
     */
    protected static String externalFragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES u_Texture0;\n"
                + "varying vec2 v_TexCoord;\n"
                + "void main() {\n"
                + "   gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n"
                + "}\n";
    }

    /** The transform matrix's handle in the external-texture program. */
    protected int externalMatrixHandle() {
        return GLES20.glGetUniformLocation(programHandle, UNIFORM_MATRIX);
    }

    /**
     * Feeds two floats per vertex with an 8-byte stride; curRotation & 3 picks one of four
     * texture-coordinate sets, so for example 5 uses set 1. Each buffer is rewound because
     * glVertexAttribPointer reads from its current position.
     */
    protected void passExternalTextureValues(int matrixHandle, float[] transformMatrix) {
        ((Buffer) renderVertices).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        ((Buffer) textureVertices[curRotation & 3]).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureVertices[curRotation & 3]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture_in);
        GLES20.glUniform1i(textureHandle, 0);
        // Uploaded untransposed because SurfaceTexture.getTransformMatrix returns the matrix in
        // the column-major order GL expects.
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, transformMatrix, 0);
    }

    /** Releases the decoder's surface, its SurfaceTexture (either may be null) and texture_in. */
    protected void releaseExternalTexture(Surface surface, SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            // The listener is cleared before release so the decoder's frame callbacks stop
            // reaching this renderer.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
        }
        // A texture_in of 0 means none is held, so a repeat call deletes nothing.
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            texture_in = 0;
        }
    }

    /**
     * Frees the base renderer first, then the offscreen buffers; with texture_out null, a later
     * drawFrame would build them afresh.
     */
    @Override
    public void destroy() {
        super.destroy();
        releaseFrameBuffer();
        frameBufferWidth = 0;
        frameBufferHeight = 0;
    }
}
