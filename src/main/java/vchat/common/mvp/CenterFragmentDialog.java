package vchat.common.mvp;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brinotia.deercommon.basemvp.BasePresenter;

/**
 * Dialog fragment centred on the screen, as wide as the screen and as high as its content.
 */
public abstract class CenterFragmentDialog<P extends BasePresenter> extends BaseFragmentDialog<P> {

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
