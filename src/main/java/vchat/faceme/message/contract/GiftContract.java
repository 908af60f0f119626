package vchat.faceme.message.contract;

import vchat.common.entity.ChargeInfo;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface GiftContract {

    /**
     * Presenter of the gift screen; it loads the charge info the view shows.
     */
    abstract class Presentr extends ForegroundPresenter<View> {
    }

    /**
     * View for the gift screen. Its only callback hands over the ChargeInfo to show.
     */
    interface View extends ForegroundView {


    	void showChargeInfo(ChargeInfo chargeInfo);

    }
}
