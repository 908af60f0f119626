/*
 * Contract for a gift panel: the presenter loads gifts and sends them, and its results reach the
 * view as VIP info, a gift list or an empty state.
 */
package vchat.faceme.message.contract;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import vchat.common.entity.GiftBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

public interface GiftFragmentContract {

    /**
     * Abstract presenter tied to View through ForegroundPresenter. Subclasses
     * load gifts and release the view.
     */
    abstract class Presenter extends ForegroundPresenter<View> {
    	public abstract void loadGifts();

    	/**
    	 * Takes the host fragment, the list of gifts to send from and the user who receives them.
    	 */
    	public abstract void sendGift(Fragment fragment, ArrayList<GiftBean> giftList, UserBase userBase);

    	public abstract void loadGiftList();

    }

    interface View extends ForegroundView {


    	void showVipInfo(VipManager.VipInfo vipInfo);

    	void showGiftList(ArrayList<GiftBean> mGiftList);

    	void showEmpty();

    }
}
