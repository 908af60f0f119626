package vchat.common.widget.combinebitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.blankj.utilcode.util.SizeUtils;

/**
 * Combines several pictures into one (a group avatar) through a layout manager. Results are kept
 * in memory by their cache key, so the same set of pictures is combined once.
 */
public class CombineBitmap {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(50);

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private CombineBitmapLayoutManager layoutManager = new CombineBitmapLayoutManager();
        private int size;
        private float gap;
        private int gapColor;
        private String cacheKey;
        private Bitmap[] bitmaps;
        private int sizePx;
        private int gapPx;

        public Builder setLayoutManager(CombineBitmapLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /**
         * Side of the square result, in dp.
         */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        /**
         * Space between the pictures, in dp.
         */
        public Builder setGap(float gap) {
            this.gap = gap;
            return this;
        }

        public Builder setGapColor(int gapColor) {
            this.gapColor = gapColor;
            return this;
        }

        public Builder setCacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public Builder setBitmaps(Bitmap[] bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }

        /**
         * Works out the pixel sizes; call it once the sizes are set.
         */
        public Builder prepare() {
            sizePx = SizeUtils.dp2px(size);
            gapPx = SizeUtils.dp2px(gap);
            return this;
        }

        /**
         * The picture combined earlier under this builder's cache key, or null.
         */
        public Bitmap getCachedBitmap() {
            return cacheKey == null ? null : CACHE.get(cacheKey);
        }

        public Bitmap build() {
            Bitmap result = layoutManager.combineBitmap(sizePx, sizePx, gapPx, gapColor, bitmaps);
            if (cacheKey != null) {
                CACHE.put(cacheKey, result);
            }
            return result;
        }
    }
}
