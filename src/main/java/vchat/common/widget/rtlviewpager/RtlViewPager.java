/*
 * Puts a ReversingAdapter under ViewPager in right-to-left layouts and maps every position that
 * crosses the public API with reverse, so the base pager works in reversed order while callers
 * keep the adapter's order. original holds the caller's adapter and is the count that reverse
 * uses, for both the pager and the wrapper. Page listeners are wrapped, and the map lets the
 * wrapper be found again for removal. When the direction changes, the adapter is set again and the
 * same page is restored.
 */
package vchat.common.widget.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager whose pages run from right to left in a right-to-left layout. The pager then shows
 * the adapter's pages in reverse; positions given to and reported by it (current item, page
 * listeners, getAdapter) stay the adapter's own, so callers see no difference.
 */
public class RtlViewPager extends ViewPager {
    /**
     * Maps each listener callers add to the wrapper that was registered with the base pager.
     */
    private final Map<OnPageChangeListener, OnPageChangeListener> listeners = new HashMap<>();
    /**
     * The caller's adapter, wrapped or not; it is also what getAdapter returns.
     */
    private PagerAdapter original;

    public RtlViewPager(@NonNull Context context) {
        super(context);
    }

    public RtlViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private int reverse(int position) {
        // Mirrors a position over the page count: with 5 pages 0 becomes 4 and 4 becomes 0.
        // Without an adapter the position is kept.
        return original == null ? position : original.getCount() - 1 - position;
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        PagerAdapter previous = super.getAdapter();
        // Unregisters the old wrapper's observer so it stops forwarding changes from the adapter
        // it wrapped.
        if (previous instanceof ReversingAdapter) {
            ((ReversingAdapter) previous).release();
        }
        original = adapter;
        super.setAdapter(adapter != null && isRtl() ? new ReversingAdapter(adapter) : adapter);
        if (adapter != null && isRtl()) {
            // Goes through the base method on purpose: reverse(0) is already a base position, and
            // it shows the adapter's first page, which in reversed order sits at the last base
            // position.
            super.setCurrentItem(reverse(0), false);
        }
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        PagerAdapter current = super.getAdapter();
        // Acts only when the current wrapping no longer matches the direction.
        if (original != null && (current instanceof ReversingAdapter) != isRtl()) {
            // Computed directly because isRtl already reports the new direction, so getCurrentItem
            // would mirror the old position wrongly.
            int item = current instanceof ReversingAdapter ? reverse(super.getCurrentItem()) : super.getCurrentItem();
            setAdapter(original);
            // The overridden setter maps the adapter position for the new direction.
            setCurrentItem(item, false);
        }
    }

    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        return original;
    }

    @Override
    public int getCurrentItem() {
        return isRtl() ? reverse(super.getCurrentItem()) : super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(isRtl() ? reverse(item) : item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(isRtl() ? reverse(item) : item, smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        OnPageChangeListener mapped = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!isRtl()) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                } else if (positionOffset == 0f) {
                    // An offset of 0 means the pager rests on one page, which only needs
                    // mirroring.
                    listener.onPageScrolled(reverse(position), 0f, 0);
                } else {
                    // Between base pages p and p+1 at offset f, the adapter is between
                    // reverse(p+1) and reverse(p) at 1 - f. With 5 pages, p = 1 and f = 0.25 give
                    // adapter page 2 at offset 0.75, and the pixels are counted from the other
                    // side of the width.
                    listener.onPageScrolled(reverse(position + 1), 1f - positionOffset, getWidth() - positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(isRtl() ? reverse(position) : position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        listeners.put(listener, mapped);
        super.addOnPageChangeListener(mapped);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        OnPageChangeListener mapped = listeners.remove(listener);
        // A listener with no wrapper in the map is passed on as it is.
        super.removeOnPageChangeListener(mapped != null ? mapped : listener);
    }

    /**
     * The original adapter's pages in reverse order.
     */
    private class ReversingAdapter extends PagerAdapter {
        private final PagerAdapter adapter;
        /**
         * Forwards the caller's notifyDataSetChanged to the wrapper, so the base pager sees the
         * change.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        ReversingAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        private void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = adapter.getItemPosition(object);
            // Negative results are the POSITION_UNCHANGED and POSITION_NONE flags and pass
            // through; real positions are mirrored.
            return position < 0 ? position : reverse(position);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The wrapped adapter is always the one in original, so reverse counts the same pages
            // it serves.
            return adapter.instantiateItem(container, reverse(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.destroyItem(container, reverse(position), object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.setPrimaryItem(container, reverse(position), object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(reverse(position));
        }

        @Override
        public float getPageWidth(int position) {
            return adapter.getPageWidth(reverse(position));
        }
    }
}
