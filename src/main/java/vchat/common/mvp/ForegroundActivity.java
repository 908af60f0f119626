/*
 * An Activity base that adds extra presenters, a loading dialog and status bar styling on top of
 * BaseActivity. Layouts go through setContentViewAndInit, which calls the base onContentViewSet
 * only when asked to. The final initPresenters registers extra presenters through
 * onPreparePresenters and attaches them, then lets the base create the main presenter. Execs begun
 * and ended by the attached presenters are counted per progress type in PresentersProxy, which
 * forwards each count to ForegroundViewProxy to show or hide the loading dialog. onDestroy
 * detaches the extra presenters and clears that dialog before the base teardown.
 */
package vchat.common.mvp;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.brinotia.deercommon.base.BaseActivity;

import vchat.common.R;

public abstract class ForegroundActivity<P extends ForegroundPresenter>
        extends BaseActivity<P>
        implements ForegroundView {
    private PresentersProxy presentersProxy = new PresentersProxy(this::onExecCountChanged);
    /**
     * The activity itself serves as the context, so the loading dialog belongs to this window;
     * showLoadingDialog still skips it while the activity is finishing or destroyed.
     */
    private ForegroundViewProxy viewProxy = new ForegroundViewProxy(() -> this);

    /**
     * Change the status bar icon/text color.
     * <p>
     * true:: dark icons. used for light status bar
     * false:: the opposite.
     */
    private void setLightStatusBar(boolean lightStatusBar) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep their
        // default icon color.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            if (lightStatusBar) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Only the light-status-bar bit is cleared; any other visibility bits already set
                // on the decor view are kept.
                visibility &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            decorView.setSystemUiVisibility(visibility);
        }
    }

    @Override
    protected final void initPresenters() {
        onPreparePresenters();
        presentersProxy.attachView(this);
        super.initPresenters();
    }

    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.white;
    }

    @Deprecated
    public ForegroundPresenter getForegroundPresenter() {
        // The cast always holds because P is bounded by ForegroundPresenter.
        return (ForegroundPresenter) presenter;
    }

    /**
     * 沉浸式状态栏
     * flags: 1 透明状态栏, 2 透明导航栏
     */
    protected void setStatusBarTranslucent(int flags) {
        Window window = getWindow();
        View decor = window.getDecorView();
        // Bit 1 of flags selects a transparent status bar and bit 2, checked below, selects
        // translucent navigation. For example, 3 sets both, 0 undoes both, and 1 makes the status
        // bar transparent while clearing translucent navigation.
        if ((flags & 1) != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 设置状态栏透明
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // From Lollipop on, the app draws the status bar background itself in a
                // transparent color, and LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content extend
                // underneath it, replacing the older translucent-status flag.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                // 设置系统UI元素可见性
                decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                // Below Lollipop the translucent-status flag is OR-ed straight into the window's
                // attributes object.
                window.getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Both layout bits are removed again, so content no longer lays out under the
                // status bar.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                        & (~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) & (~View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
            } else {
                window.getAttributes().flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        if ((flags & 2) != 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Called by PresentersProxy
     */
    protected void onExecCountChanged(int progressType, int count) {
        viewProxy.onExecCountChanged(progressType, count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar icon color is applied right after the base onCreate, from the
        // isLightStatusBar override, which gives dark icons by default.
        setLightStatusBar(isLightStatusBar());
    }

    /**
     * Does nothing here; setContentViewAndInit runs the base implementation.
     */
    @Override
    protected void onContentViewSet() {

    }

    @Override
    protected void onDestroy() {
        presentersProxy.detachView();
        viewProxy.clear();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView(int) runs the init step; call setContentViewAndInit with false to
        // set a layout without it.
        setContentViewAndInit(layoutResID, true);
    }

    @Override
    public final void endExec(ExecPresenter.Exec<?> exec) {
        presentersProxy.endExec(exec);
    }

    /**
     * 必须在onPreparePresenters中使用
     *
     * @param presenter 注入子类的presenter
     * @param <EP>      泛型参数
     */
    protected <EP extends ForegroundPresenter> void addPresenter(@NonNull EP presenter) {
        // After attachView a new presenter would never get setView, so adding must happen inside
        // onPreparePresenters, before initPresenters attaches.
        if (presentersProxy.attached) {
            throw new RuntimeException("\u8bf7\u5728onCreateExtendPresenters\u65b9\u6cd5\u4e2d\u8c03\u7528");
        }
        presentersProxy.addPresenter(presenter);
    }

    /**
     * Obtain a refer of the extending presenter.
     *
     * @param pt  The class type of the extend presenter
     * @param <EP> The extend presenter type
     */
    protected <EP extends ForegroundPresenter> EP getPresenter(Class<EP> pt) {
        EP p = presentersProxy.getPresenter(pt);
        // The lookup matches the exact class used at registration; a supertype or an unregistered
        // type throws.
        if (p == null) {
            throw new RuntimeException(pt + "\u8fd9\u79cd\u7c7b\u578b\u7684\u6ce8\u518c\u8fc7\u4e86\uff1f\u5728onCreateExtendPresenters\u91cc\u9762\u6267\u884cregisterExtendPresenter\uff0c\u6ce8\u5165\u6269\u5c55Presenter");
        }
        return p;
    }

    /**
     * Surrogate for the first parent's setContentView(). You can set the init flag.
     *
     * @param init        whether to run the init process
     */
    protected void setContentViewAndInit(int layoutResID, boolean init) {
        super.setContentView(layoutResID);
        if (init) {
            // The override of onContentViewSet in this class is empty, so the base implementation
            // is reached only through this explicit super call.
            super.onContentViewSet();
        }
    }

    @Override
    public final void beginExec(ExecPresenter.Exec<?> exec) {
        presentersProxy.beginExec(exec);
    }

    /**
     * onPreparePresenters::
     * Register the extend presenters here. They are attached (setView)
     * and detached (detachView) following the current activity's lifecycle.
     */
    protected void onPreparePresenters() {
    }
}
