/*
 * A ViewPager whose swiping can be switched off. While the scroll flag is false it neither
 * intercepts nor consumes touches, so events go to the pages' children and dragging never changes
 * the page. Page changes through setCurrentItem always jump without animation.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    /**
     * False by default; setScroll(true) restores normal swipe handling.
     */
    private boolean scroll;

    public MyViewPager(@NonNull Context context) {
        super(context);
        scroll=false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scroll){
            return super.onInterceptTouchEvent(ev);
        }
        // Returning false leaves the whole gesture to child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scroll)
            return super.onTouchEvent(ev);
        else
            return false;
    }

    @Override
    public void setCurrentItem(int item) {
        //重写该方法，false则代表无切换动画
        super.setCurrentItem(item,false);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    public MyViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
