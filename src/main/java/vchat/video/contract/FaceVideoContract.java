package vchat.video.contract;

import vchat.common.entity.ChargeInfo;

public interface FaceVideoContract {

    /**
     * Model side of this contract; it declares no methods.
     */
    interface Model {
    }

    /**
     * Presenter side of this contract; it declares no methods.
     */
    abstract interface Presenter {
    }

    /**
     * View callbacks for toggling the loading state and displaying charge info.
     */
    abstract interface View {
        void showLoading() ;

        void showChargeInfo(ChargeInfo info);

        void hideLoading();
    }
}
