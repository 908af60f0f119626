package vchat.faceme.message.contract;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

/**
 * View for the room gift fragment, covering VIP info, the gift list and the empty state.
 */
public interface RoomGiftFragmentContract$View extends ForegroundView {


	void showVipInfo(VipManager.VipInfo vipInfo);

	void showGiftList(ArrayList<GiftBean> giftList);

	void showEmpty();

}
