/*
 * Draws time-limited watermark pictures over each frame after the base filter has drawn it.
 * setWaterMarks replaces the mark list under its lock and raises a changed flag. On the GL thread,
 * afterDraw then deletes the old textures and uploads one per mark. Each mark visible at the
 * frame's timestamp is drawn as an alpha-blended quad with the base filter's program. destroy
 * deletes the textures and raises the flag again, so marks are uploaded again after
 * re-initialisation.
 */
package com.android.innoshortvideo.core.InnoAVFilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.android.innoshortvideo.core.InnoAVUtils.InnoWaterMarkInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.gl.TextureLoader;

/**
 * Blends watermark pictures over the frames. Each mark is placed by its top-left corner (x, y as
 * fractions of the frame from the top-left) and its width as a fraction of the frame width; its
 * height keeps the picture's proportions. A mark shows only between its start and end time (ms).
 */
public class WaterMarkFilter extends BasicFilter {

    private final List<InnoWaterMarkInfo> marks = new ArrayList<>();
    /**
     * Parallel to marks by index, with 0 meaning no texture.
     */
    private int[] markTextures = new int[0];
    private boolean marksChanged;

    public void setWaterMarks(List<InnoWaterMarkInfo> waterMarks) {
        synchronized (marks) {
            marks.clear();
            if (waterMarks != null) {
                marks.addAll(waterMarks);
            }
            marksChanged = true;
        }
        markAsDirty();
    }

    /**
     * The mark's quad in clip space for a frame of the given size.
     */
    static float[] placement(InnoWaterMarkInfo mark, int frameWidth, int frameHeight) {
        Bitmap bitmap = mark.getBitmap();
        float width = mark.getWidth();
        // Height is scaled by the picture's aspect ratio and the frame's aspect ratio, because
        // clip space is square. For example, width 0.25, a 200x100 picture and a 1280x720 frame
        // give a height of about 0.222.
        float height = width * bitmap.getHeight() / bitmap.getWidth() * frameWidth / frameHeight;
        // Continuing that example with x 0.1 and y 0.05 gives left -0.8, top 0.9, right -0.3 and
        // bottom about 0.456.
        float left = mark.getX() * 2f - 1f;
        float top = 1f - mark.getY() * 2f;
        float right = left + width * 2f;
        float bottom = top - height * 2f;
        // The vertices run bottom-left, bottom-right, top-left, top-right, the order a triangle
        // strip needs for one quad.
        return new float[]{left, bottom, right, bottom, left, top, right, top};
    }

    @Override
    protected void afterDraw() {
        super.afterDraw();
        List<InnoWaterMarkInfo> current;
        synchronized (marks) {
            if (marksChanged) {
                deleteTextures();
                // Textures are rebuilt on the GL thread, one per mark at the same index.
                markTextures = new int[marks.size()];
                for (int i = 0; i < marks.size(); i++) {
                    markTextures[i] = TextureLoader.loadTexture(marks.get(i).getBitmap());
                }
                marksChanged = false;
            }
            // Copying lets drawing happen outside the lock.
            current = new ArrayList<>(marks);
        }
        long timeMs = mCurTimestampus / 1000;
        // Texture coordinates follow the vertex order, with v = 1 at the bottom vertices and v = 0
        // at the top ones.
        FloatBuffer coordinates = floatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
        GLES20.glEnable(GLES20.GL_BLEND);
        // Blending by source alpha lets transparent pixels of a mark show the frame beneath.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(programHandle);
        // Bounded by both sizes, in case the two lists briefly differ in length.
        for (int i = 0; i < current.size() && i < markTextures.length; i++) {
            InnoWaterMarkInfo mark = current.get(i);
            if (markTextures[i] == 0 || timeMs < mark.getStartTime() || timeMs > mark.getEndTime()) {
                continue;
            }
            FloatBuffer vertices = floatBuffer(placement(mark, getWidth(), getHeight()));
            // A stride of 8 bytes is two floats per vertex.
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertices);
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, coordinates);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, markTextures[i]);
            GLES20.glUniform1i(textureHandle, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    private void deleteTextures() {
        for (int texture : markTextures) {
            if (texture != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
        }
        markTextures = new int[0];
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (marks) {
            deleteTextures();
            // Raising the flag again only when marks remain makes the next afterDraw upload them
            // again.
            marksChanged = !marks.isEmpty();
        }
    }
}
