/*
 * Contract for a room gift panel: the presenter loads gifts and VIP info, sends from the list and
 * can release its view, and the view shows VIP info, the list or an empty state.
 */
package vchat.faceme.message.contract;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import vchat.common.entity.GiftBean;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

public interface RoomGiftFragmentContract {

    /**
     * Subclasses must implement all four abstract methods, and the view type is fixed to this
     * contract's View.
     */
    abstract class Presenter extends ForegroundPresenter<View> {
    	/**
    	 * Takes the host fragment, an int page type and the gift list to send from.
    	 */
    	public abstract void sendGift(Fragment floatingFragment, int pageType, ArrayList<GiftBean> giftList);

    	public abstract void loadGifts();

    	public abstract void loadVipInfo();

    	public abstract void releaseView();

    }

    interface View extends ForegroundView {


    	void showVipInfo(VipManager.VipInfo vipInfo);

    	void showGiftList(ArrayList<GiftBean> giftList);

    	void showEmpty();

    }
}
