package vchat.common.base.view;

import androidx.fragment.app.Fragment;

/**
 * Plain fragment base of the older screens (media pages, the audio recorder): no presenter.
 */
public abstract class BaseFragmentOlder extends Fragment {
}
