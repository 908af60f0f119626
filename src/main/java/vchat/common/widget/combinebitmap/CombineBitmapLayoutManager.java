package vchat.common.widget.combinebitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Lays pictures out in a square grid on a background of the gap colour: one picture fills the
 * whole, two to four make two columns, more make three. Every cell is the same size, with gap
 * pixels between cells and around the edge; each picture is scaled to fill its cell.
 */
public class CombineBitmapLayoutManager {

    public Bitmap combineBitmap(int width, int height, int gap, int gapColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(gapColor);
        int count = bitmaps == null ? 0 : bitmaps.length;
        if (count == 0) {
            return result;
        }
        int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        int cellWidth = (width - gap * (columns + 1)) / columns;
        int cellHeight = (height - gap * (rows + 1)) / rows;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = bitmaps[i];
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            int left = gap + (i % columns) * (cellWidth + gap);
            int top = gap + (i / columns) * (cellHeight + gap);
            canvas.drawBitmap(bitmap, null, new Rect(left, top, left + cellWidth, top + cellHeight), paint);
        }
        return result;
    }
}
