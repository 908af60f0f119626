package vchat.faceme.message.contract;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

/**
 * View for the gift fragment, covering VIP info, the gift list and the empty state.
 */
public interface GiftFragmentContract$View extends ForegroundView {


	void showVipInfo(VipManager.VipInfo vipInfo);

	void showGiftList(ArrayList<GiftBean> mGiftList);

	void showEmpty();

}
