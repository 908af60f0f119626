/*
 * Shows a copy of a media list in a ViewPager, one fragment per entry, built by a
 * FragmentStatePagerAdapter. Edits change the copy and then notify the adapter, which rebuilds the
 * pages. The adapter exists only after setMediaList, so edits made before it change the list
 * without showing. previewMode is read each time a page is built, so it should be set before
 * setMediaList. onMeasure turns the ratio into a fixed height.
 */
package vchat.common.widget.mediagallery;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import vchat.common.R;
import vchat.common.entity.MediaGalleryInfo;

/**
 * Pages through photos and videos, one page each. In preview mode (the default) pages show
 * thumbnails and a tap opens the full gallery at that page; otherwise pages play and zoom.
 */
public class MediaGalleryView extends FrameLayout {
    private final ViewPager viewPager;
    /**
     * Copy of the caller's list; later changes to the caller's list do not reach the pager.
     */
    private final ArrayList<MediaGalleryInfo> mediaList = new ArrayList<>();
    private boolean previewMode = true;
    /**
     * -1 means no ratio: onMeasure keeps the height spec it is given.
     */
    private float ratio = -1f;
    /**
     * Null until setMediaList; notifyChanged skips it while null.
     */
    private Adapter adapter;

    public MediaGalleryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_media_gallery_view, this);
        viewPager = findViewById(R.id.mg_pager);
    }

    /**
     * Width to height; the height follows the width. 0 or less lets the layout decide.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setIsPreviewMode(boolean previewMode) {
        // Pages already built keep the mode they were built with.
        this.previewMode = previewMode;
    }

    public void setMediaList(ArrayList<MediaGalleryInfo> list, FragmentManager fragmentManager) {
        mediaList.clear();
        if (list != null) {
            mediaList.addAll(list);
        }
        // Each call makes a new adapter on the given fragment manager, so the pager starts over
        // from the new list.
        adapter = new Adapter(fragmentManager);
        viewPager.setAdapter(adapter);
    }

    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Positions index the copied list; insert, update and remove throw IndexOutOfBoundsException
     * for a position outside it.
     */
    public void insertItem(int position, MediaGalleryInfo info) {
        mediaList.add(position, info);
        notifyChanged();
    }

    public void updateItem(int position, MediaGalleryInfo info) {
        mediaList.set(position, info);
        notifyChanged();
    }

    public void removeItem(int position) {
        mediaList.remove(position);
        notifyChanged();
    }

    private void notifyChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Only the width spec's size is used: a width of 1080 with ratio 1.5 gives an exact
            // height of 720.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class Adapter extends FragmentStatePagerAdapter {

        Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            MediaGalleryInfo info = mediaList.get(position);
            // The info's video flag alone picks the fragment type; every other entry gets the
            // picture fragment.
            BaseMgFragment fragment = info.isVideo() ? new MGVideoFragment() : new MGPicFragment();
            Bundle args = new Bundle();
            args.putParcelable("media_gallery_info", info);
            // The fragment reads the entry and the mode back from these two keys.
            args.putBoolean("key_mode", previewMode);
            fragment.setArguments(args);
            fragment.setPosition(position);
            if (previewMode) {
                fragment.setCallback(index -> {
                    // The full gallery gets its own copy of the list, so later edits here do not
                    // change what it shows.
                    MediaGalleryActivity.launch(getContext(), new ArrayList<>(mediaList), index);
                    return true;
                });
            }
            return fragment;
        }

        /**
         * Pages are made again after an insert, update or remove.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
