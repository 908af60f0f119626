/*
 * Holds the crop window's four sides as mutable values on enum constants, so every caller shares
 * one rectangle. LEFT and RIGHT hold x values; TOP and BOTTOM hold y values. clampToRect moves one
 * side to a touch coordinate, keeping it inside the bounding RectF and at least 80 from the
 * opposite side.
 */
package vchat.common.photoprocess.crop.edge;

import android.graphics.RectF;

import androidx.annotation.NonNull;

public enum  Edge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /**
     * Per-constant shared state, 0 until setValue or offset is called.
     */
    private float value;

    public static float getTotalWidth() {
        return RIGHT.getValue() - LEFT.getValue();
    }

    private static float clampTop(float y, @NonNull RectF r) {
        // The bound check runs first, so a y above r.top snaps to r.top even when that leaves less
        // than 80 to BOTTOM. Example: with r.top=0 and BOTTOM=300, y=-5 gives 0, y=250 gives 220,
        // and y=100 stays 100.
        if (y - r.top < 0) {
            return r.top;
        } else if (y + 80 >= BOTTOM.getValue()) {
            return BOTTOM.getValue() - 80;
        } else {
            return y;
        }
    }

    public void setValue(float newX) {
        value = newX;
    }

    public void offset(float value){
        this.value += value;
    }


    public static float getTotalHeight() {
        return BOTTOM.getValue() - TOP.getValue();
    }



    private static float clampRight(float targetX, @NonNull RectF r) {
        float w = r.right;
        // This mirrors clampTop: a value past r.right snaps to r.right, and otherwise the side is
        // kept at least 80 right of LEFT.
        if (w - targetX < 0) {
            return w;
        } else if (targetX - 80 <= LEFT.getValue()) {
            return LEFT.getValue() + 80;
        } else {
            return targetX;
        }
    }

    public float getValue() {
        return value;
    }

    private static float clampLeft(float x, @NonNull RectF r) {
        float left = r.left;
        if (x - left < 0) {
            return left;
        }
        else if (x + 80 >= RIGHT.getValue()) {
            return RIGHT.getValue() - 80;
        }
        else {
            return x;
        }
    }

    public void clampToRect(float x, float y, @NonNull RectF r) {
        // Only the matching coordinate is used: x for LEFT and RIGHT, y for TOP and BOTTOM.
        switch (this) {
            case TOP:
                value = clampTop(y, r);
                break;
            case RIGHT:
                value = clampRight(x, r);
                break;
            case BOTTOM:
                value = clampBottom(y, r);
                break;
            case LEFT:
                value = clampLeft(x, r);
                break;
        }
    }

    public boolean isOutside(@NonNull RectF r) {
        switch (this) {
            case TOP:
                return this.value - r.top < 0;
            case RIGHT:
                return r.right - this.value < 0;
            case BOTTOM:
                return r.bottom - this.value < 0;
            case LEFT:
                return this.value - r.left < 0;
        }

        return false;
    }

    private static float clampBottom(float y, @NonNull RectF r) {
        float bottom = r.bottom;
        if (bottom - y < 0) {
            return bottom;
        } else if (y - 80 <= TOP.getValue()) {
            return TOP.getValue() + 80;
        } else {
            return y;
        }
    }
}
