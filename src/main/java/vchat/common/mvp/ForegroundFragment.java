/*
 * A Fragment base that adds extra presenters and a shared loading dialog to BaseFragment. The
 * final initPresenters calls registerPresenters, attaches the extra presenters and then lets the
 * base create the main presenter; onDestroyView detaches them and clears the dialog. Presenter
 * execs pass through beginExec and endExec to PresentersProxy's per-type counts, and from there to
 * ForegroundViewProxy.
 */
package vchat.common.mvp;

import androidx.annotation.NonNull;

import com.brinotia.deercommon.base.BaseFragment;

public abstract class ForegroundFragment<P extends ForegroundPresenter<?>>
        extends BaseFragment<P>
        implements ForegroundView {
    private PresentersProxy presentersProxy = new PresentersProxy(this::onExecCountChanged);
    /**
     * getContext can be null once the fragment is detached; showLoadingDialog then does nothing.
     */
    private ForegroundViewProxy viewProxy = new ForegroundViewProxy(this::getContext);

    /**
     * Hook for addPresenter calls; it runs before attaching, which is the only point where adding
     * is allowed.
     */
    protected void registerPresenters() {
    }

    @Override
    protected final void initPresenters() {
        registerPresenters();
        presentersProxy.attachView(this);
        super.initPresenters();
    }

    @Override
    public void onDestroyView() {
        // Detaching resets the proxy's attached flag, so registerPresenters can add presenters
        // again when the view is next created.
        presentersProxy.detachView();
        viewProxy.clear();
        super.onDestroyView();
    }

    @Override
    public final void beginExec(ExecPresenter.Exec<?> exec) {
        presentersProxy.beginExec(exec);
    }

    /**
     * 必须在registerPresenters中使用
     *
     * @param presenter 注入子类的presenter
     * @param <EP>      泛型参数
     */
    protected <EP extends ForegroundPresenter<?>> void addPresenter(@NonNull EP presenter) {
        if (presentersProxy.attached) {
            throw new RuntimeException("\u8bf7\u5728onCreateExtendPresenters\u65b9\u6cd5\u4e2d\u8c03\u7528");
        }
        presentersProxy.addPresenter(presenter);
    }

    /**
     * Obtain a refer of the extending presenter.
     *
     * @param pt   The class type of the extend presenter
     * @param <EP> The extend presenter type
     */
    protected <EP extends ForegroundPresenter<?>> EP getPresenter(Class<EP> pt) {
        EP p = presentersProxy.getPresenter(pt);
        if (p == null) {
            throw new RuntimeException(pt + "\u8fd9\u79cd\u7c7b\u578b\u7684\u6ce8\u518c\u8fc7\u4e86\uff1f\u5728onCreateExtendPresenters\u91cc\u9762\u6267\u884cregistExtendPresenter\uff0c\u6ce8\u5165\u6269\u5c55Presenter");
        }
        return p;
    }

    /**
     * As a callback of presentersProxy.
     */
    protected void onExecCountChanged(int progressType, int count) {
        viewProxy.onExecCountChanged(progressType, count);
    }

    @Override
    public final void endExec(ExecPresenter.Exec<?> exec) {
        presentersProxy.endExec(exec);
    }
}
