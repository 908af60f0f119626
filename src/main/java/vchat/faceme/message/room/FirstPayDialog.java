/*
 * Centered dialog with a close icon and a go button. Go calls the listener's onPayClick when a
 * listener was given and then dismisses; close only dismisses.
 */
package vchat.faceme.message.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vchat.common.mvp.CenterFragmentDialog;
import vchat.faceme.message.R;

public class FirstPayDialog extends CenterFragmentDialog {

    private Listener listener;

    /**
     * The listener may be null; the go handler checks before calling it.
     */
    public FirstPayDialog(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout attributes are not resolved against
        // the container.
        return inflater.inflate(R.layout.dialog_first_pay, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvGo = view.findViewById(R.id.tv_go);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        tvGo.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPayClick();
            }
            // Dismisses after the callback whether or not a listener was present.
            dismiss();
        });
    }

    public interface Listener {
        void onPayClick();
    }
}
