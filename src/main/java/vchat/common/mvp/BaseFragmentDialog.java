/*
 * A DialogFragment base that ties a main presenter and any number of extra ForegroundPresenters to
 * the dialog's view lifecycle, and shows a shared loading dialog while their execs run. Subclasses
 * register extra presenters in onPreparePresenters. initPresenters calls it from onViewCreated,
 * attaches every registered presenter and then creates the main presenter; onDestroyView detaches
 * them all and clears the loading dialog. Presenters report execs through beginExec and endExec,
 * PresentersProxy counts them per progress type, and each count change reaches ForegroundViewProxy
 * through onExecCountChanged.
 */
package vchat.common.mvp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brinotia.deercommon.basemvp.BasePresenter;

import vchat.common.R;

public abstract class BaseFragmentDialog<P extends BasePresenter> extends DialogFragment implements ForegroundView {
    protected P presenter;
    /**
     * The proxy calls back into onExecCountChanged on every begin or end, so a subclass override
     * sees each count change.
     */
    private PresentersProxy presentersProxy = new PresentersProxy(this::onExecCountChanged);
    /**
     * The context is fetched each time a loading dialog is needed, so no dialog appears once the
     * fragment no longer has a context.
     */
    private ForegroundViewProxy viewProxy = new ForegroundViewProxy(this::getContext);

    protected <EP extends ForegroundPresenter> void addPresenter(@NonNull EP presenter) {
        // After attachView has run, a newly added presenter would never get setView, so adding is
        // only allowed before initPresenters attaches, that is, inside onPreparePresenters.
        if (presentersProxy.attached) {
            throw new RuntimeException("\u8bf7\u5728onCreateExtendPresenters\u65b9\u6cd5\u4e2d\u8c03\u7528");
        }
        presentersProxy.addPresenter(presenter);
    }

    protected boolean isDialogCancelable() {
        return true;
    }

    @Override
    public final void endExec(ExecPresenter.Exec<?> exec) {
        presentersProxy.endExec(exec);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When there is no Dialog, the fragment turns off showsDialog and dismisses itself before
        // the base class tries to put its view into a dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fragment_dialog_theme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the window gets content, which is why this sits
        // in onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside-touch cancellation and back-key cancellation both follow the same
        // isDialogCancelable override.
        dialog.setCanceledOnTouchOutside(isDialogCancelable());
        setCancelable(isDialogCancelable());
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // createPresenter may return null, so the main presenter is detached only when one was
        // made.
        if (presenter != null) {
            presenter.detachView();
        }
        presentersProxy.detachView();
        viewProxy.clear();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPresenters();
    }

    protected void initPresenters() {
        // Order matters: extras are registered first, then attached (which sets the proxy's
        // attached flag and locks addPresenter), and only then is the main presenter created.
        onPreparePresenters();
        presentersProxy.attachView(this);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.setView(this);
        }
    }

    protected P createPresenter() {
        return null;
    }

    protected <EP extends ForegroundPresenter> EP getPresenter(Class<EP> pt) {
        EP p = presentersProxy.getPresenter(pt);
        // The lookup uses the exact runtime class given at registration, so asking for a supertype
        // or an unregistered type ends in a RuntimeException here.
        if (p == null) {
            throw new RuntimeException(pt + "\u8fd9\u79cd\u7c7b\u578b\u7684\u6ce8\u518c\u8fc7\u4e86\uff1f\u5728onCreateExtendPresenters\u91cc\u9762\u6267\u884cregisterExtendPresenter\uff0c\u6ce8\u5165\u6269\u5c55Presenter");
        }
        return p;
    }

    protected void onExecCountChanged(int progressType, int count) {
        viewProxy.onExecCountChanged(progressType, count);
    }

    @Override
    public final void beginExec(ExecPresenter.Exec<?> exec) {
        presentersProxy.beginExec(exec);
    }

    public void show(FragmentManager manager) {
        try {
            // Before the first show the fragment has no activity, so these checks only stop a show
            // when the fragment is already tied to a destroyed or finishing activity.
            if (getActivity() != null) {
                if (getActivity().isDestroyed()) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
            }
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, "fragmentDialog");
            // commitAllowingStateLoss lets the add go through even after state has been saved; any
            // exception from the transaction is swallowed, so a failed show gives no sign.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception ignore) {
        }
    }

    protected void onPreparePresenters() {
    }
}
