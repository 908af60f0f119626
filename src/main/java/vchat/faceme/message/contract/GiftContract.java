package vchat.faceme.message.contract;

import vchat.common.entity.ChargeInfo;
import vchat.common.mvp.ForegroundView;

public interface GiftContract {

    /**
     * View for the gift screen. Its only callback hands over the ChargeInfo to show.
     */
    interface View extends ForegroundView {


    	void showChargeInfo(ChargeInfo chargeInfo);

    }
}
