package vchat.faceme.message.contract;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.common.mvp.ForegroundPresenter;

public abstract class RoomGiftFragmentContract$Presenter extends ForegroundPresenter<RoomGiftFragmentContract$View> {
	/**
	 * Takes the host fragment, an int page type and the gift list to load.
	 */
	public abstract void loadGifts(Fragment floatingFragment, int pageType, ArrayList<GiftBean> giftList);

	public abstract void sendGift();

	public abstract void loadVipInfo();

	public abstract void releaseView();

}
