package vchat.faceme.message.contract;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface RoomGiftContract {

    /**
     * Presenter of the room gift sheet: the first-pay check and sending a combo gift.
     */
    abstract class Presentr extends ForegroundPresenter<View> {
    }

    interface View extends ForegroundView {

    	/**
    	 * Lets the presenter switch the gift button on or off. onGiftSent takes no arguments.
    	 */
    	void setGiftButtonEnabled(boolean enabled);

    	void onGiftSent();

    }
}
