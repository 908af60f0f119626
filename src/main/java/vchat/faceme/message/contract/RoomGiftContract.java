package vchat.faceme.message.contract;

import vchat.common.mvp.ForegroundView;

public interface RoomGiftContract {

    interface View extends ForegroundView {

    	/**
    	 * Lets the presenter switch the gift button on or off. onGiftSent takes no arguments.
    	 */
    	void setGiftButtonEnabled(boolean enabled);

    	void onGiftSent();

    }
}
