/*
 * Immutable float rectangle, given by its minimum corner and its size, with derived maximum edges
 * and a helper that fits a centred box of another aspect ratio inside it.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

/**
 * Graphics Objects
 */
public class InnoRect {
    private final float minX;
    private final float minY;
    private final float width;
    private final float height;

    public InnoRect(float minX, float minY, float width, float height) {
        this.minX = minX;
        this.minY = minY;
        this.width = width;
        this.height = height;
    }

    public float getMaxX() {
        return minX + width;
    }

    public float getMaxY() {
        return minY + height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Keeps the full width when the given size is wider than this rect, otherwise the full height,
     * and centres the box along the other axis. For a 100 × 100 rect at 0,0 and a 16 × 9 size, the
     * height becomes 56.25 at y 21.875.
     */
    public InnoRect getRectWithAspectRatio(InnoSize size) {
        InnoRect rect;
        float aspectRation = size.getWidth() / size.getHeight();
        float rectAspectRatio = width / height;
        if (aspectRation > rectAspectRatio) {
            float outWidth = width;
            float outHeight = outWidth / aspectRation;
            rect = new InnoRect(minX, (height - outHeight) / 2 + minY, outWidth, outHeight);
        } else {
            float outHeight = height;
            float outWidth = outHeight * aspectRation;
            rect = new InnoRect((width - outWidth) / 2 + minX, minY, outWidth, outHeight);
        }
        return rect;
    }
}
