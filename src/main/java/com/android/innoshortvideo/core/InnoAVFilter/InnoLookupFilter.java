/*
 * Grades each frame through a lookup-table texture, blended at full strength inside a time window
 * and not at all outside it. setLookup decodes the bitmap on the caller's thread and, under this
 * object's lock, hands it over with a changed flag. On the GL thread, passShaderValues uploads the
 * pending bitmap as a texture, replacing the old one, then binds it to unit 1 and sets the
 * intensity uniform to 1 or 0. destroy deletes the texture and raises the flag again, so a
 * re-initialised filter uploads the table again.
 */
package com.android.innoshortvideo.core.InnoAVFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.gl.TextureLoader;

/**
 * Colour grading with a lookup table: a 512x512 picture of 8x8 tiles, one tile per blue level,
 * red across and green down each tile. It applies between its start and end time (ms on the
 * frames' timeline); outside that span, or without a table, frames pass unchanged.
 */
public class InnoLookupFilter extends BasicFilter {
    /**
     * These names must match the uniforms declared in getFragmentShader.
     */
    private static final String UNIFORM_LOOKUP = "u_Texture1";
    private static final String UNIFORM_INTENSITY = "u_Intensity";

    private final Context context;
    private String lookupPath;
    private Bitmap lookup;
    /**
     * Guarded by this object's lock, it passes a new bitmap from the setter's thread to the GL
     * thread.
     */
    private boolean lookupChanged;
    /**
     * 0 means no table is uploaded, which keeps the filter inactive.
     */
    private int lookupTexture;
    private int lookupHandle;
    private int intensityHandle;
    private long startTime = 0;
    private long endTime = Long.MAX_VALUE;

    public InnoLookupFilter(Context context) {
        this.context = context;
    }

    /**
     * A file path, or the name of an asset.
     */
    public void setLookup(String path) {
        lookupPath = path;
        Bitmap bitmap = null;
        if (path != null && !path.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off density scaling keeps the decoded size at 512x512, which the shader's
            // arithmetic assumes.
            options.inScaled = false;
            // A path starting with "/" is read as a file; anything else is opened as an asset. If
            // decoding fails, the bitmap stays null and the table is cleared.
            if (path.startsWith("/")) {
                bitmap = BitmapFactory.decodeFile(path, options);
            } else if (context != null) {
                try (InputStream in = context.getAssets().open(path)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (this) {
            lookup = bitmap;
            lookupChanged = true;
        }
        markAsDirty();
    }

    public String getLookupPath() {
        return lookupPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    protected String getFragmentShader() {
        // Blue selects two neighbouring tiles. For example, b = 0.5 gives 31.5, so tile 31 (column
        // 7, row 3) and tile 32 (column 0, row 4) are mixed with weight 0.5. Within a tile, red
        // and green 0..1 map to 0.5/512..63.5/512, the centres of its first and last texels. An
        // intensity of 0 returns the input colour.
        return "precision mediump float;\n"
                + "uniform sampler2D u_Texture0;\n"
                + "uniform sampler2D " + UNIFORM_LOOKUP + ";\n"
                + "uniform float " + UNIFORM_INTENSITY + ";\n"
                + "varying vec2 v_TexCoord;\n"
                + "void main() {\n"
                + "   vec4 color = texture2D(u_Texture0, v_TexCoord);\n"
                + "   float blue = color.b * 63.0;\n"
                + "   vec2 tile1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n"
                + "   vec2 tile2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n"
                + "   vec2 inTile = vec2(0.5 / 512.0) + (63.0 / 512.0) * color.rg;\n"
                + "   vec4 graded1 = texture2D(" + UNIFORM_LOOKUP + ", tile1 * 0.125 + inTile);\n"
                + "   vec4 graded2 = texture2D(" + UNIFORM_LOOKUP + ", tile2 * 0.125 + inTile);\n"
                + "   vec4 graded = mix(graded1, graded2, fract(blue));\n"
                + "   gl_FragColor = mix(color, vec4(graded.rgb, color.a), " + UNIFORM_INTENSITY + ");\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        lookupHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_LOOKUP);
        intensityHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_INTENSITY);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        synchronized (this) {
            // The upload happens here because GL calls need the GL thread's context.
            if (lookupChanged) {
                if (lookupTexture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
                }
                lookupTexture = TextureLoader.loadTexture(lookup);
                lookupChanged = false;
            }
        }
        // The frame timestamp is in microseconds, so 2,500,000 becomes 2500 ms; both ends of the
        // window are inclusive.
        long timeMs = mCurTimestampus / 1000;
        boolean active = lookupTexture != 0 && timeMs >= startTime && timeMs <= endTime;
        // The table uses unit 1 because unit 0 holds the frame, and unit 0 is made active again
        // for the base filter's draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        GLES20.glUniform1i(lookupHandle, 1);
        GLES20.glUniform1f(intensityHandle, active ? 1f : 0f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (lookupTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = 0;
        }
        // Raising the flag again means the next passShaderValues after re-initialisation uploads
        // the kept bitmap.
        lookupChanged = lookup != null;
    }
}
