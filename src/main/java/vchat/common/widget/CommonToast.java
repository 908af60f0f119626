package vchat.common.widget;

import androidx.annotation.StringRes;

import com.kevin.core.app.KlCore;
import com.kevin.core.http.utils.ToastUtil;

/**
 * The app's short toast. It may be called from any thread; the toast is shown on the main thread.
 */
public class CommonToast {

    public static void show(String text) {
        ToastUtil.showToastMessage(text);
    }

    public static void show(@StringRes int resId) {
        show(KlCore.getContext().getString(resId));
    }
}
