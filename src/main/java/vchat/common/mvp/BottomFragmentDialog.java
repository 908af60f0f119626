package vchat.common.mvp;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brinotia.deercommon.basemvp.BasePresenter;

/**
 * Dialog fragment that sits at the bottom of the screen, as wide as the screen.
 */
public abstract class BottomFragmentDialog<P extends BasePresenter> extends BaseFragmentDialog<P> {

    @Override
    public void onStart() {
        super.onStart();
        // Laid out once the dialog window exists, so the gravity and width replace the theme's.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
