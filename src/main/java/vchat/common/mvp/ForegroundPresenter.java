/*
 * Extends ExecPresenter so that each exec added or removed is also reported to the attached view
 * as beginExec or endExec, which raises or lowers the view's pending count.
 */
package vchat.common.mvp;

public class ForegroundPresenter<V extends ForegroundView>
        extends ExecPresenter<V> {
    @Override
    protected void onExecRemoved(Exec task) {
        super.onExecRemoved(task);
        if (view != null) {
            view.endExec(task);
        }
    }

    @Override
    protected void onExecAdded(Exec task) {
        // Addition goes to beginExec, which raises the count.
        super.onExecAdded(task);
        if (view != null) {
            view.beginExec(task);
        }
    }
}
