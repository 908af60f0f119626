/*
 * Drags the whole crop window. resize recenters the four shared Edge values on the touch point,
 * then shifts the window back inside the bounding rectangle on each axis without changing its
 * width or height. Because it subclasses the scale helper with no edges, the CENTER selector uses
 * the same resize call as the other selectors.
 */
package vchat.common.photoprocess.crop.handle;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import vchat.common.photoprocess.crop.edge.Edge;

class CropWindowMoveHelper extends CropWindowScaleHelper{

    CropWindowMoveHelper() {
        super(null, null);
    }

    @Override
    void resize(float x, float y, @NonNull RectF r) {
        float left = Edge.LEFT.getValue();
        float top = Edge.TOP.getValue();
        float right = Edge.RIGHT.getValue();
        float bottom = Edge.BOTTOM.getValue();
        float currentCenterX = (left + right) / 2;
        float currentCenterY = (top + bottom) / 2;
        // Offset of the touch point from the current crop window center.
        float offsetX =  x - currentCenterX;
        float offsetY = y - currentCenterY;
        Edge.LEFT.offset(offsetX);
        Edge.TOP.offset(offsetY);
        Edge.RIGHT.offset(offsetX);
        Edge.BOTTOM.offset(offsetY);
        // If either edge is outside the bounding rectangle, shift them both.
        if (Edge.LEFT.isOutside(r)) {
            // Example: with r.left=0, LEFT at -12 and RIGHT at 88, LEFT becomes 0 and RIGHT shifts
            // by +12 to 100, so the width stays 100.
            float offset = Edge.LEFT.getValue();
            Edge.LEFT.setValue(r.left);
            offset = Edge.LEFT.getValue() - offset;
            Edge.RIGHT.offset(offset);
        } else if (Edge.RIGHT.isOutside(r)) {
            float offset = Edge.RIGHT.getValue();
            Edge.RIGHT.setValue(r.right);
            offset = Edge.RIGHT.getValue() - offset;
            Edge.LEFT.offset(offset);
        }

        if (Edge.TOP.isOutside(r)) {
            float offset = Edge.TOP.getValue();
            Edge.TOP.setValue(r.top);
            offset = Edge.TOP.getValue() - offset;
            Edge.BOTTOM.offset(offset);
        } else if (Edge.BOTTOM.isOutside(r)) {
            float offset = Edge.BOTTOM.getValue();
            Edge.BOTTOM.setValue(r.bottom);
            offset = Edge.BOTTOM.getValue() - offset;
            Edge.TOP.offset(offset);
        }
    }
}
