package vchat.common.base.view;

import android.os.Bundle;

import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.ForegroundPresenter;

/**
 * Activity drawn under a transparent status bar and a translucent navigation bar.
 */
public abstract class BaseFullTranslucentActivity<P extends ForegroundPresenter> extends ForegroundActivity<P> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1: transparent status bar, 2: translucent navigation bar.
        setStatusBarTranslucent(1 | 2);
    }
}
