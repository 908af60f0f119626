package vchat.video.contract;

import vchat.common.entity.ChargeInfo;
import vchat.common.greendao.im.ImCallMessageBean;

public interface FaceVideoContract {

    /**
     * Model side of this contract; it declares no methods.
     */
    interface Model {
    }

    /**
     * Presenter side of this contract: the call's step log, tracking, hang-up, accept, transform
     * close, price and balance, and the per-minute charge.
     */
    abstract interface Presenter {
        void uploadLog();

        void addLog(String log);

        void trackPageAction(String pageAction, String customDetailScene);

        void trackCallEvent(String from, String who, String editor);

        void hangUp(ImCallMessageBean.HangUpType type, long chrTime);

        void sendFakeCharge();

        void acceptCall(ImCallMessageBean imCallMessageBean);

        void closeTransformCall(ImCallMessageBean imCallMessageBean, int contactTime);

        void fetchChargeInfo(long toUserId);

        void chargeCall(String channelId, long toUserId, boolean isDiamond);

        void detachView();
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
