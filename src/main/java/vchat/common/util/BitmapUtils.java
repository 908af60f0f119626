/*
 * Joins two bitmaps side by side after scaling one so both share a common height.
 */
package vchat.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BitmapUtils {

    /**
     * Returns null if either input is null or recycled. maxHeightEnable picks the taller height as
     * the shared height; otherwise the shorter one is used.
     */
    public static Bitmap joinBitmaps(Bitmap bitmap1, Bitmap bitmap2, boolean maxHeightEnable) {
        if (bitmap1 == null || bitmap1.isRecycled() || bitmap2 == null || bitmap2.isRecycled()) {
            return null;
        }
        int maxHeight;
        if (maxHeightEnable) {
            if (bitmap1.getHeight() > bitmap2.getHeight()) {
                maxHeight = bitmap1.getHeight();
            } else {
                maxHeight = bitmap2.getHeight();
            }
        } else {
            if (bitmap1.getHeight() < bitmap2.getHeight()) {
                maxHeight  = bitmap1.getHeight();
            } else {
                maxHeight = bitmap2.getHeight();
            }
        }
        //缩放
        if (bitmap1.getHeight() != maxHeight) { //缩放一张
            bitmap1 = Bitmap.createScaledBitmap(bitmap1, (int)(1.0f * bitmap1.getWidth() / bitmap1.getHeight() * maxHeight), maxHeight, false);
        } else if (bitmap2.getHeight() != maxHeight) {
            bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int)(1.0f * bitmap2.getWidth() / bitmap2.getHeight() * maxHeight), maxHeight, false);
        }
        //生成
        int width = bitmap1.getWidth() + bitmap2.getWidth();
        Bitmap joinedBitmap = Bitmap.createBitmap(width, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(joinedBitmap);
        Rect src1 = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        Rect src2 = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
        Rect dst1 = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        // The second bitmap is drawn right after the first one's width.
        Rect dst2 = new Rect(bitmap1.getWidth(), 0, width, maxHeight);
        canvas.drawBitmap(bitmap1, src1, dst1, null);
        canvas.drawBitmap(bitmap2, src2, dst2, null);
        return joinedBitmap;
    }
}
