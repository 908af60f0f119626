/*
 * Immutable width and height, kept as floats so fractional sizes pass through; neither value is
 * checked for sign or zero.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

/**
 * A width and height in pixels.
 */
public class InnoSize {
    private final float width;
    private final float height;

    public InnoSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
