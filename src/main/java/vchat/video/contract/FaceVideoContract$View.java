package vchat.video.contract;

import vchat.common.entity.ChargeInfo;

/**
 * View callbacks for toggling the loading state and displaying charge info.
 */
public abstract interface FaceVideoContract$View {
    void showLoading() ;

    void showChargeInfo(ChargeInfo info);

    void hideLoading();
}
