/*
 * Holds a single lazily created instance that forwards image loads to FaceImageView. It can load
 * with or without a placeholder drawable.
 */
package vchat.common.util;

import android.graphics.drawable.Drawable;

import com.kevin.core.imageloader.FaceImageView;

public class ImageLoaderUtil {

    private static ImageLoaderUtil instance;

    private ImageLoaderUtil() {
    }

    public static ImageLoaderUtil getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderUtil.class) {
                if (instance == null) {
                    instance = new ImageLoaderUtil();
                }
            }
        }
        return instance;
    }

    public void load(String url, FaceImageView iv) {
        iv.load(url);
    }

    public void loadWithPlaceholder(String url, FaceImageView iv, Drawable placeholder) {
        iv.placeholder(placeholder)
                .apply()
                .load(url);
    }
}
