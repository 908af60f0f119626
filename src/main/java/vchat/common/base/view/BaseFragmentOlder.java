package vchat.common.base.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Plain fragment base of the older screens (media pages, the audio recorder): no presenter.
 */
public abstract class BaseFragmentOlder extends Fragment {
    /** The host, from attach on. */
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
