package vchat.faceme.message.contract;

import vchat.common.entity.ChargeInfo;
import vchat.common.mvp.ForegroundView;

/**
 * View for the gift screen. Its only callback hands over the ChargeInfo to show.
 */
public interface GiftContract$View extends ForegroundView {


	void showChargeInfo(ChargeInfo chargeInfo);

}
