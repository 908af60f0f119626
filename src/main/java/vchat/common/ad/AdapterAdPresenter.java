package vchat.common.ad;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

/**
 * Presenter of ads shown as items of a list adapter.
 */
public class AdapterAdPresenter extends ForegroundPresenter<ForegroundView> {

    /**
     * The ad content an adapter item carries.
     */
    public static class AdContent {
    }
}
