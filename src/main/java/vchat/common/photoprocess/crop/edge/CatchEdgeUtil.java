/*
 * Hit-tests a touch against a crop rectangle and measures the touch's distance from the grabbed
 * handle. getTouchedEdge first takes the nearest of the four corners if it lies within
 * targetRadius. Failing that, it tries a top, bottom, left or right edge band, then the inside
 * (CENTER), and returns null otherwise. calculateOffset takes the chosen selector and stores in
 * touchOffset the vector from the touch to that handle's position. A drag can add this vector
 * back, so the handle stays under the finger and does not jump.
 */
package vchat.common.photoprocess.crop.edge;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import vchat.common.photoprocess.crop.handle.CropWindowEdgeSelector;

public class CatchEdgeUtil {
    public static CropWindowEdgeSelector getTouchedEdge(float x, float y, float left, float top, float maxRight, float maxBottom, float targetRadius) {
        CropWindowEdgeSelector touchedEdge = null;
        // Starting at infinity makes the top-left distance the first candidate. Later corners
        // replace it only when strictly closer, so on a tie the earlier corner in the order
        // TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT wins.
        float minDistance = Float.POSITIVE_INFINITY;

        // Check if touch point is near the top-left corner
        float distanceToTopLeft = distance(x, y, left, top);
        if (distanceToTopLeft < minDistance) {
            minDistance = distanceToTopLeft;
            touchedEdge = CropWindowEdgeSelector.TOP_LEFT;
        }

        // Check if touch point is near the top-right corner
        float distanceToTopRight = distance(x, y, maxRight, top);
        if (distanceToTopRight < minDistance) {
            minDistance = distanceToTopRight;
            touchedEdge = CropWindowEdgeSelector.TOP_RIGHT;
        }

        // Check if touch point is near the bottom-left corner
        float distanceToBottomLeft = distance(x, y, left, maxBottom);
        if (distanceToBottomLeft < minDistance) {
            minDistance = distanceToBottomLeft;
            touchedEdge = CropWindowEdgeSelector.BOTTOM_LEFT;
        }

        // Check if touch point is near the bottom-right corner
        float distanceToBottomRight = distance(x, y, maxRight, maxBottom);
        if (distanceToBottomRight < minDistance) {
            minDistance = distanceToBottomRight;
            touchedEdge = CropWindowEdgeSelector.BOTTOM_RIGHT;
        }

        // A corner within the target radius wins; otherwise check the edges, then the inside
        if (minDistance <= targetRadius) {
            // Example: with left=0, top=0, maxRight=100, maxBottom=100 and radius 10, a touch at
            // (95, 3) is about 5.8 from the top-right corner, so TOP_RIGHT is returned. A touch at
            // (50, 4) is over 50 from every corner, so the top band check below returns TOP.
            return touchedEdge;
        } else if (isNearHorizontalEdge(x, y, left, maxRight, top, targetRadius)) {
            return CropWindowEdgeSelector.TOP;
        } else if (isNearHorizontalEdge(x, y, left, maxRight, maxBottom, targetRadius)) {
            return CropWindowEdgeSelector.BOTTOM;
        } else if (isNearVerticalEdge(x, y, left, top, maxBottom, targetRadius)) {
            return CropWindowEdgeSelector.LEFT;
        } else if (isNearVerticalEdge(x, y, maxRight, top, maxBottom, targetRadius)) {
            return CropWindowEdgeSelector.RIGHT;
        } else if (isInsideCropWindow(x, y, left, top, maxRight, maxBottom)) {
            // Edge bands are tested before the inside, so a point that is inside and also within
            // radius of an edge resolves to that edge. When the bands overlap in a small window,
            // top beats bottom and left beats right.
            return CropWindowEdgeSelector.CENTER;
        } else {
            // The touch is outside the window and beyond every corner and edge band, so nothing is
            // grabbed.
            return null;
        }
    }

    // Helper method to calculate distance between two points
    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // Helper method to check if point is near a horizontal edge
    private static boolean isNearHorizontalEdge(float x, float y, float left, float right, float edge, float radius) {
        // The strict x bounds leave out the corner columns. The band reaches radius on both sides
        // of the edge, so it also catches touches just outside the window.
        return x > left && x < right && Math.abs(y - edge) <= radius;
    }

    // Helper method to check if point is near a vertical edge
    private static boolean isNearVerticalEdge(float x, float y, float edge, float top, float bottom, float radius) {
        return Math.abs(x - edge) <= radius && y > top && y < bottom;
    }

    // Helper method to check if point is inside the crop window
    private static boolean isInsideCropWindow(float x, float y, float left, float top, float right, float bottom) {
        // Bounds here are inclusive, unlike the strict bounds of the edge bands.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public static void calculateOffset(@NonNull CropWindowEdgeSelector edgeSelector,
                                       float touchX, float touchY, float left, float top, float maxRight,
                                       float maxBottom, @NonNull PointF touchOffset) {
        // An edge handle moves along one axis only, so its other component stays zero.
        float jumpEffectX = 0;
        float jumpEffectY = 0;

        switch (edgeSelector) {
            case TOP_LEFT:
                // Example: a touch at (3, 4) near a top-left corner at (0, 0) gives offset (-3,
                // -4), the vector from the touch to the corner.
                jumpEffectX = left - touchX;
                jumpEffectY = top - touchY;
                break;
            case TOP_RIGHT:
                jumpEffectX = maxRight - touchX;
                jumpEffectY = top - touchY;
                break;
            case BOTTOM_LEFT:
                jumpEffectX = left - touchX;
                jumpEffectY = maxBottom - touchY;
                break;
            case BOTTOM_RIGHT:
                jumpEffectX = maxRight - touchX;
                jumpEffectY = maxBottom - touchY;
                break;
            case LEFT:
                jumpEffectX = left - touchX;
                jumpEffectY = 0;
                break;
            case TOP:
                jumpEffectX = 0;
                jumpEffectY = top - touchY;
                break;
            case RIGHT:
                jumpEffectX = maxRight - touchX;
                jumpEffectY = 0;
                break;
            case BOTTOM:
                jumpEffectX = 0;
                jumpEffectY = maxBottom - touchY;
                break;
            case CENTER:
                // Example: left=0, maxRight=100, top=0, maxBottom=60 gives a center of (50, 30),
                // and a touch at (40, 20) yields an offset of (10, 10).
                float centerX = (maxRight + left) / 2;
                float centerY = (maxBottom + top) / 2;
                jumpEffectX = centerX - touchX;
                jumpEffectY = centerY - touchY;
                break;
        }

        // The result is written into the caller's PointF rather than returned.
        touchOffset.x = jumpEffectX;
        touchOffset.y = jumpEffectY;
    }
}
