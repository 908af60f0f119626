/*
 * Holds one view's extra presenters, keyed by runtime class, together with a count of running
 * execs for each progress type. attachView and detachView pass the view to every registered
 * presenter and set the attached flag that the views check before adding. beginExec and endExec
 * adjust the count for an exec's type and report the new value to the listener.
 */
package vchat.common.mvp;

import android.util.ArrayMap;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.kevin.core.utils.LogUtil;

class PresentersProxy {

    interface PresenterActionListener {
        void onExecCountChanged(int progressType, int count);
    }

    private ArrayMap<Class<? extends ForegroundPresenter>, ForegroundPresenter> presenters = new ArrayMap<>();
    private SparseArray<Integer> execCounts = new SparseArray<>();
    private PresenterActionListener listener;
    /**
     * Package-visible so the owning views can refuse addPresenter once presenters are attached.
     */
    boolean attached = false;

    PresentersProxy(PresenterActionListener listener) {
        this.listener = listener;
    }

    <EP extends ForegroundPresenter> void addPresenter(@NonNull EP presenter) {
        // Keyed by the concrete class, so registering a second presenter of the same class
        // replaces the first.
        presenters.put(presenter.getClass(), presenter);
    }

    void beginExec(ExecPresenter.Exec<?> exec) {
        LogUtil.d("zhangsan", "");
        int progressType = exec.getProgressType();
        // For example, two type-1 execs beginning one after another bring the count to 1 and then
        // 2, and each value is reported.
        int count = execCounts.get(progressType, 0) + 1;
        execCounts.put(progressType, count);
        notifyExecCount(progressType, count);
    }

    <EP extends ForegroundPresenter> EP getPresenter(Class<EP> pt) {
        EP p = (EP) presenters.get(pt);
        return p;
    }

    void attachView(ForegroundView view) {
        for (ForegroundPresenter p : presenters.values()) {
            p.setView(view);
        }
        attached = true;
    }

    void detachView() {
        for (ForegroundPresenter p : presenters.values()) {
            p.detachView();
        }
        attached = false;
    }

    void endExec(ExecPresenter.Exec<?> exec) {
        LogUtil.d("zhangsan", "");
        int progressType = exec.getProgressType();
        int count = execCounts.get(progressType, 0) - 1;
        // The count stops at zero and its entry is removed, so an unmatched endExec reports 0
        // instead of going negative; for example, 2 goes to 1 and is kept, while 1 goes to 0 and
        // is removed.
        if (count <= 0) {
            execCounts.remove(progressType);
            count = 0;
        } else {
            execCounts.put(progressType, count);
        }
        notifyExecCount(progressType, count);
    }

    void notifyExecCount(int progressType, int count) {
        if (listener != null) {
            listener.onExecCountChanged(progressType, count);
        }
    }
}
