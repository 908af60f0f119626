/*
 * Lets a subclass make views draggable by registering itself as their touch listener. Each move
 * shifts the view by the finger's raw-coordinate delta, but only while the whole view stays inside
 * the screen. A release at the exact press point becomes a click. One stored last-position entry
 * is shared by every view that uses this listener.
 */
package vchat.video.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.blankj.utilcode.util.ScreenUtils;
import com.brinotia.deercommon.base.BaseActivity;

import java.util.HashMap;

public abstract class BaseTouchableActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Holds the last accepted pointer position under the single key "view".
     */
    private final HashMap<String, int[]> touchPositions = new HashMap<>();
    private int downRawX;
    private int downRawY;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int x = (int) (event.getRawX());
        int y = (int) (event.getRawY());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = x;
                downRawY = y;
                touchPositions.put("view", new int[]{x, y});
                break;
            case MotionEvent.ACTION_MOVE:
                int[] positions = touchPositions.get("view");
                if (positions != null) {
                    // Example: with the last accepted point at (100, 200) and the pointer now at
                    // (110, 195), a view at (50, 60) moves to (60, 55).
                    int offsetX = x - positions[0];
                    int offsetY = y - positions[1];
                    int newViewX = (int) v.getX() + offsetX;
                    int newViewY = (int) v.getY() + offsetY;
                    if (newViewX < 0 || newViewY < 0 || newViewX + v.getWidth() > ScreenUtils.getScreenWidth() || newViewY + v.getHeight() > ScreenUtils.getScreenHeight()) {
                        // A move that would leave the screen is consumed without updating the
                        // stored point, so the next delta is measured from the last accepted
                        // position.
                        return true;
                    }
                    v.setX(newViewX);
                    v.setY(newViewY);
                    positions[0] = x;
                    positions[1] = y;
                    touchPositions.put("view", positions);
                    ViewParent parent = v.getParent();
                    parent.requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Any travel of even one pixel between press and release suppresses the click.
                if (x == downRawX && y == downRawY) {
                    v.performClick();
                }
                break;
        }
        // Every event is reported as consumed.
        return true;
    }

}
