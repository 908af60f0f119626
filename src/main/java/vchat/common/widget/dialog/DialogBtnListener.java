package vchat.common.widget.dialog;

import android.view.View;

/**
 * A button of one of the tips dialogs was tapped. Returning true keeps the dialog open; false lets
 * the dialog close itself.
 */
public interface DialogBtnListener<T> {
    boolean onClick(T dialog, View v);
}
