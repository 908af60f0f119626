/*
 * Resizes the crop window by moving up to two shared Edge sides to the touch point, TOP or BOTTOM
 * and LEFT or RIGHT, each clamped to the bounding RectF. A null edge leaves its axis unchanged.
 */
package vchat.common.photoprocess.crop.handle;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import vchat.common.photoprocess.crop.edge.Edge;

class CropWindowScaleHelper {
    private Edge horizontalEdge;
    private Edge verticalEdge;


    CropWindowScaleHelper(Edge horizontalEdge, Edge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    void resize(float x, float y, @NonNull RectF r) {
        if (horizontalEdge != null) {
            horizontalEdge.clampToRect(x, y, r);
        }

        if (verticalEdge != null) {
            verticalEdge.clampToRect(x, y, r);
        }
    }
}
