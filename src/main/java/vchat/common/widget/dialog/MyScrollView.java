/*
 * ScrollView that forwards each scroll change to one optional listener, so that a dialog can react
 * to how far its content is scrolled.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnScrollListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Passes t, the new absolute vertical offset, not the change since the previous call,
            // despite the parameter name dy.
            scrollListener.onScrolled(t);
        }
    }

    public interface OnScrollListener {
        void onScrolled(int dy);
    }

    /**
     * Replaces any previous listener; passing null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
