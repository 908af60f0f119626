package vchat.faceme.message.contract;

import java.util.ArrayList;
import vchat.common.entity.GiftBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

public interface LiveRoomGiftContract {

    interface View extends ForegroundView {


    	void showGiftList(ArrayList<GiftBean> arrayList);

    	void showEmpty();

    	void showVipInfo(VipManager.VipInfo vipInfo);

    	/**
    	 * Kept apart from showEmpty, so a failed load and an empty list can be shown differently.
    	 */
    	void showGiftError();

    }
}
