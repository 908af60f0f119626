package vchat.common.mvp;

import com.brinotia.deercommon.basemvp.IBaseView;

/**
 * In the classes here, beginExec raises the pending count and endExec lowers it.
 */
public interface ForegroundView extends IBaseView {
    /**
     * Called when an Exec is removed from the presenter.
     *
     * @param e The completed Exec.
     */
    void endExec(ExecPresenter.Exec<?> e);

    /**
     * Called when an Exec is added to the presenter.
     *
     * @param e The begun Exec.
     */
    void beginExec(ExecPresenter.Exec<?> e);
}
