package vchat.common.ad;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Holder of one ad view. The ad view can be swapped on refresh, and the corners can be rounded.
 */
public class AdLayout extends FrameLayout {

    public AdLayout(Context context) {
        super(context);
    }

    /**
     * Clips this layout and its ad view to rounded corners of the given radius in pixels.
     */
    public void setRadius(final int radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(radius > 0);
    }

    /**
     * Replaces the shown ad view by a newly loaded one; the old one is released.
     */
    public void setAdView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        release();
        addView(view);
    }

    /**
     * Removes the ad view and releases the ad it shows.
     */
    public void release() {
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag();
            if (tag instanceof IAd) {
                ((IAd) tag).release();
            }
        }
        removeAllViews();
    }
}
