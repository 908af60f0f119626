package vchat.common.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of a list row that shows a native ad; NativeAdMaker.bind puts the ad view into it.
 */
public class AdapterViewContentView extends FrameLayout {

    public AdapterViewContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
