package vchat.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmaps from drawables, and smaller JPEG copies of images for sending.
 */
public class ImageUtil {
    /** Longest side of a thumbnail, in pixels. */
    private static final int THUMB_SIZE = 240;
    /** Longest side of a compressed image, in pixels. */
    private static final int COMPRESS_SIZE = 1280;

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn at its intrinsic size
     * (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A JPEG of the image no larger than THUMB_SIZE on its longest side, in the thumbnail folder.
     * An image that cannot be decoded is returned as it is.
     */
    public static File createThumbnail(File image) {
        return scaledCopy(image, THUMB_SIZE, new File(SavePathUtils.createThumbDir(), "thumb_" + image.getName() + ".jpg"));
    }

    /**
     * A JPEG of the image no larger than COMPRESS_SIZE on its longest side, next to the thumbnails.
     * An image that cannot be decoded is returned as it is.
     */
    public static File compress(File image) {
        return scaledCopy(image, COMPRESS_SIZE, new File(SavePathUtils.createThumbDir(), "compress_" + image.getName() + ".jpg"));
    }

    private static File scaledCopy(File image, int maxSide, File target) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return image;
        }
        // Decoded at the largest power-of-two step that still covers maxSide, then scaled exactly.
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
        if (bitmap == null) {
            return image;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > maxSide) {
            float scale = (float) maxSide / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return target;
        } catch (IOException e) {
            return image;
        } finally {
            bitmap.recycle();
        }
    }
}
