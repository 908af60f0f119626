package vchat.faceme.message.contract;

import java.util.ArrayList;
import vchat.common.entity.GiftBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface LiveRoomGiftContract {

    /**
     * Presenter of the club and call gift picker: the gift list of a type, the balance and sending.
     */
    abstract class Presentr extends ForegroundPresenter<View> {

        public abstract void loadGiftTools(int fromType);

        public abstract void loadVipInfo();

        public abstract void sendGift(GiftBean gift, int fromType);
    }

    interface View extends ForegroundView {


    	void showGiftList(ArrayList<GiftBean> giftList);

    	void showEmpty();

    	void showVipInfo(VipManager.VipInfo vipInfo);

    	/**
    	 * Kept apart from showEmpty, so a failed load and an empty list can be shown differently.
    	 */
    	void showGiftError();

    }
}
