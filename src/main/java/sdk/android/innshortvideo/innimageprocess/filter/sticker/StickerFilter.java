/*
 * Blends a sticker picture over a tracked face in the camera frame. setStickerPath decodes the
 * picture on the caller's thread and flags it under the object lock. drawFrame, on the GL thread,
 * turns the landmarks into a normalised box and runs the filter's draw. The afterDraw hook then
 * uploads a changed sticker to a texture and draws it as a blended quad. Texture creation and
 * deletion happen only in afterDraw and destroy, so the GL calls stay on the drawing thread.
 */
package sdk.android.innshortvideo.innimageprocess.filter.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.gl.TextureLoader;

/**
 * Draws a sticker picture over the tracked face: the camera texture is copied into this filter's
 * texture and the sticker is blended over the box of the face landmarks (x, y pairs in frame
 * pixels), a little wider than the face. Without a sticker or a face, the camera texture is
 * returned as it is.
 */
public class StickerFilter extends BasicFilter {
    /**
     * The quad's half-width is the box width in clip units times this, so the sticker is 1.3 times
     * as wide as the face.
     */
    private static final float STICKER_SCALE = 1.3f;

    private final Context context;
    private Bitmap sticker;
    /**
     * Set by setStickerPath and cleared by afterDraw once the bitmap is uploaded, both under the
     * object lock.
     */
    private boolean stickerChanged;
    private int stickerTexture;
    /**
     * Left, top, right and bottom of the landmark box as fractions of the frame size, rewritten by
     * faceBox before each draw.
     */
    private final float[] faceBox = new float[4];

    public StickerFilter(Context context) {
        this.context = context;
    }

    /**
     * A picture file, or a folder whose first picture (by name) is used.
     */
    public void setStickerPath(String stickerPath) {
        // A null path, a missing file, a folder with no matching picture or a failed decode all
        // leave the sticker null, which makes drawFrame a pass-through.
        Bitmap bitmap = null;
        if (stickerPath != null) {
            File file = new File(stickerPath);
            if (file.isDirectory()) {
                File[] files = file.listFiles((dir, name) -> name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp"));
                if (files != null && files.length > 0) {
                    // File sorting compares path names, so the alphabetically first match wins;
                    // the extension test is case-sensitive.
                    Arrays.sort(files);
                    bitmap = BitmapFactory.decodeFile(files[0].getPath());
                }
            } else if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(stickerPath);
            }
        }
        synchronized (this) {
            sticker = bitmap;
            stickerChanged = true;
        }
    }

    /**
     * Returns the texture to show for this camera frame.
     */
    public int drawFrame(byte[] frame, int texture, int flags, int width, int height, int frameId,
                         float[] landmarks, float[] rotation, int cameraFacing) {
        // faceBox runs last in this test, so the box is rewritten only when a sticker and
        // landmarks are present.
        if (sticker == null || landmarks == null || width <= 0 || height <= 0 || !faceBox(landmarks, width, height)) {
            return texture;
        }
        texture_in = texture;
        if (getWidth() != width || getHeight() != height) {
            setRenderSize(width, height);
        }
        markAsDirty();
        onDrawFrame();
        // Returns this filter's output texture when it has one, else the camera texture.
        return texture_out != null ? texture_out[0] : texture;
    }

    private boolean faceBox(float[] landmarks, int width, int height) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        boolean found = false;
        // Steps over x, y pairs, and a trailing odd value is ignored. Pairs at (0,0) are taken as
        // points that are not tracked.
        for (int i = 0; i + 1 < landmarks.length; i += 2) {
            float x = landmarks[i];
            float y = landmarks[i + 1];
            if (x == 0 && y == 0) {
                continue;
            }
            found = true;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        if (!found) {
            return false;
        }
        // Example: x from 288 to 432 in a 720-wide frame gives 0.4 and 0.6.
        faceBox[0] = minX / width;
        faceBox[1] = minY / height;
        faceBox[2] = maxX / width;
        faceBox[3] = maxY / height;
        return true;
    }

    @Override
    protected void afterDraw() {
        super.afterDraw();
        Bitmap current;
        synchronized (this) {
            current = sticker;
            if (stickerChanged) {
                if (stickerTexture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{stickerTexture}, 0);
                }
                // The old texture is deleted first, so each sticker change leaves only one texture
                // alive.
                stickerTexture = TextureLoader.loadTexture(current);
                stickerChanged = false;
            }
        }
        if (stickerTexture == 0 || current == null) {
            return;
        }
        // the box in clip space, widened about its centre, keeping the sticker's proportions
        float centreX = (faceBox[0] + faceBox[2]) - 1f;
        // Centre of the box in clip space: the sum of both edges minus 1 equals twice the midpoint
        // minus 1, so edges of 0.4 and 0.6 give 0.
        float centreY = (faceBox[1] + faceBox[3]) - 1f;
        // Clip space spans 2 units, so a box width of 0.2 is 0.4 clip units with a half of 0.2;
        // times 1.3 this gives 0.26.
        float halfWidth = (faceBox[2] - faceBox[0]) * STICKER_SCALE;
        // The height follows the sticker's ratio, corrected by the view's ratio. A 200x100 sticker
        // in a 720x1280 view gives 0.26 x 0.5 x 0.5625 = 0.073, that is 187 by 94 pixels.
        float halfHeight = halfWidth * current.getHeight() / current.getWidth() * getWidth() / getHeight();
        float[] quad = {
                centreX - halfWidth, centreY - halfHeight,
                centreX + halfWidth, centreY - halfHeight,
                centreX - halfWidth, centreY + halfHeight,
                centreX + halfWidth, centreY + halfHeight};
        // 32 bytes hold the eight floats of four x, y vertices; a stride of 8 bytes is two floats.
        FloatBuffer vertices = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(quad);
        ((Buffer) vertices).position(0);
        // Alpha blending lets the transparent parts of the sticker show the frame; it is switched
        // off again after the draw.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Reuses the base program, so the sticker is drawn by the same plain texture shader as the
        // frame.
        GLES20.glUseProgram(programHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // bitmaps are uploaded top row first: sample them upside down
        FloatBuffer coordinates = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        coordinates.put(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
        ((Buffer) coordinates).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, coordinates);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, stickerTexture);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (stickerTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{stickerTexture}, 0);
            stickerTexture = 0;
        }
        // The GL texture is gone after destroy; flagging the kept bitmap makes the next afterDraw
        // upload it again.
        stickerChanged = sticker != null;
    }
}
