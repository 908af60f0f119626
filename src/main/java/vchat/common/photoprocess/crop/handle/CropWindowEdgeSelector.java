package vchat.common.photoprocess.crop.handle;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import vchat.common.photoprocess.crop.edge.Edge;

/**
 * Each handle names the edges it drags. Single-edge handles pass null for the axis they leave
 * alone.
 */
public enum  CropWindowEdgeSelector {
    /**
     * Selects the left-top edge of the window.
     */
    TOP_LEFT(new CropWindowScaleHelper(Edge.TOP, Edge.LEFT)),

    /**
     * Selects the right-top edge of the window.
     */
    TOP_RIGHT(new CropWindowScaleHelper(Edge.TOP, Edge.RIGHT)),

    /**
     * Selects the left-bottom edge of the window.
     */
    BOTTOM_LEFT(new CropWindowScaleHelper(Edge.BOTTOM, Edge.LEFT)),

    /**
     * Selects the right-bottom edge of the window.
     */
    BOTTOM_RIGHT(new CropWindowScaleHelper(Edge.BOTTOM, Edge.RIGHT)),

    /**
     * Selects the left edge of the window.
     */
    LEFT(new CropWindowScaleHelper(null, Edge.LEFT)),

    /**
     * Selects the top edge of the window.
     */
    TOP(new CropWindowScaleHelper(Edge.TOP, null)),

    /**
     * Selects the right edge of the window.
     */
    RIGHT(new CropWindowScaleHelper(null, Edge.RIGHT)),

    /**
     * Selects the bottom edge of the window.
     */
    BOTTOM(new CropWindowScaleHelper(Edge.BOTTOM, null)),

    /**
     * Selects the center of the window.
     */
    CENTER(new CropWindowMoveHelper());

    /**
     * CENTER holds a CropWindowMoveHelper, whose resize moves the window instead of clamping
     * edges.
     */
    private CropWindowScaleHelper scaleHelper;

    CropWindowEdgeSelector(CropWindowScaleHelper scaleHelper) {
        this.scaleHelper = scaleHelper;
    }

    public void resize(float x, float y, @NonNull RectF r){
        scaleHelper.resize(x, y, r);
    }

}
