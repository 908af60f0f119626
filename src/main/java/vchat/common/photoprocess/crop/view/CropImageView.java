/*
 * Draws the bitmap scaled to fit and centred, shades what lies outside the crop window and
 * outlines the window. The window's four sides are held in the static Edge values, not in this
 * view. initCropWindow sets them when the size or bitmap changes. Touches move them through the
 * handle that CatchEdgeUtil picks. getCropRect maps them back to bitmap pixels. setImageBitmap
 * must come before any crop call.
 */
package vchat.common.photoprocess.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import vchat.common.photoprocess.crop.edge.CatchEdgeUtil;
import vchat.common.photoprocess.crop.edge.Edge;
import vchat.common.photoprocess.crop.handle.CropWindowEdgeSelector;

/**
 * Shows a bitmap fitted into the view and a crop window over it. A touch near a corner or edge
 * drags it, a touch inside moves the window; the window never leaves the image.
 */
public class CropImageView extends View {
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final PointF touchOffset = new PointF();
    /**
     * How close a touch must be to a side or corner to grab it: 24dp, which is 72 pixels at
     * density 3.
     */
    private final float touchRadius;
    private Bitmap bitmap;
    private float aspectRatio;
    /**
     * The side, corner or inside that the current gesture drags. Null when the press grabbed
     * nothing.
     */
    private CropWindowEdgeSelector pressedHandle;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    /**
     * aspectRatio is width over height of the first window; 0 or less takes the whole image.
     */
    public void setImageBitmap(Bitmap bitmap, float aspectRatio) {
        this.bitmap = bitmap;
        this.aspectRatio = aspectRatio;
        // Before the first layout the size is 0, so onSizeChanged sets the window later instead.
        if (getWidth() > 0 && getHeight() > 0) {
            initCropWindow(getWidth(), getHeight());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            initCropWindow(w, h);
        }
    }

    private void initCropWindow(int width, int height) {
        // the image is fitted into the view and centred
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        float imageWidth = bitmap.getWidth() * scale;
        float imageHeight = bitmap.getHeight() * scale;
        // Example: a 2000x1000 bitmap in a 1080x1920 view gives scale min(0.54, 1.92) = 0.54, an
        // image of 1080x540 and imageRect (0, 690, 1080, 1230).
        imageRect.set((width - imageWidth) / 2, (height - imageHeight) / 2,
                (width + imageWidth) / 2, (height + imageHeight) / 2);
        // the largest window of the wanted ratio, centred on the image
        float windowWidth = imageWidth;
        float windowHeight = imageHeight;
        if (aspectRatio > 0) {
            // With ratio 1 the 1080x540 image is wider than the ratio, so the window is 540x540,
            // from x 270 to 810. An image narrower than the ratio keeps its width and gets a
            // shorter window height instead.
            if (imageWidth / imageHeight > aspectRatio) {
                windowWidth = imageHeight * aspectRatio;
            } else {
                windowHeight = imageWidth / aspectRatio;
            }
        }
        // Centring the window on the image means it starts wholly inside it.
        Edge.LEFT.setValue(imageRect.centerX() - windowWidth / 2);
        Edge.RIGHT.setValue(imageRect.centerX() + windowWidth / 2);
        Edge.TOP.setValue(imageRect.centerY() - windowHeight / 2);
        Edge.BOTTOM.setValue(imageRect.centerY() + windowHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        float left = Edge.LEFT.getValue();
        float top = Edge.TOP.getValue();
        float right = Edge.RIGHT.getValue();
        float bottom = Edge.BOTTOM.getValue();
        // shade the image outside the window
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, top, shadePaint);
        // With the strip above, the top and bottom strips span the full image width and the side
        // strips only the window's height, so no area is shaded twice.
        canvas.drawRect(imageRect.left, bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, top, left, bottom, shadePaint);
        canvas.drawRect(right, top, imageRect.right, bottom, shadePaint);
        canvas.drawRect(left, top, right, bottom, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = CatchEdgeUtil.getTouchedEdge(event.getX(), event.getY(),
                        Edge.LEFT.getValue(), Edge.TOP.getValue(), Edge.RIGHT.getValue(), Edge.BOTTOM.getValue(),
                        touchRadius);
                if (pressedHandle != null) {
                    CatchEdgeUtil.calculateOffset(pressedHandle, event.getX(), event.getY(),
                            Edge.LEFT.getValue(), Edge.TOP.getValue(), Edge.RIGHT.getValue(), Edge.BOTTOM.getValue(),
                            touchOffset);
                    invalidate();
                }
                // Taking the down event even when nothing was grabbed keeps the rest of the
                // gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle != null) {
                    // The offset saved on the down keeps the grabbed side at the same distance
                    // from the finger. resize receives imageRect as the bounds for the window.
                    pressedHandle.resize(event.getX() + touchOffset.x, event.getY() + touchOffset.y, imageRect);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag, so moves without a new press change nothing.
                pressedHandle = null;
                invalidate();
                return true;
        }
        return false;
    }

    /**
     * The crop window in the bitmap's own pixels.
     */
    public Rect getCropRect() {
        // Screen pixels per bitmap pixel. Example: imageRect 540 wide over a 1080-pixel bitmap
        // gives 0.5, so a left side 100 past imageRect.left maps to bitmap x 200.
        float scale = imageRect.width() / bitmap.getWidth();
        int left = Math.round((Edge.LEFT.getValue() - imageRect.left) / scale);
        int top = Math.round((Edge.TOP.getValue() - imageRect.top) / scale);
        int right = Math.round((Edge.RIGHT.getValue() - imageRect.left) / scale);
        int bottom = Math.round((Edge.BOTTOM.getValue() - imageRect.top) / scale);
        // Clamped to the bitmap so rounding cannot reach past its edges.
        return new Rect(Math.max(left, 0), Math.max(top, 0),
                Math.min(right, bitmap.getWidth()), Math.min(bottom, bitmap.getHeight()));
    }

    public Bitmap getCroppedBitmap() {
        Rect rect = getCropRect();
        // Cuts the rectangle from the bitmap at its own resolution, not at the scaled size shown
        // on screen.
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }
}
