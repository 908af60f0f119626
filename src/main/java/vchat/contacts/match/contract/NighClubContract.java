package vchat.contacts.match.contract;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.entity.NightClubConfig;
import vchat.common.entity.ProductInfo;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

public interface NighClubContract {

    /**
     * Declares no methods of its own and only binds the presenter to View.
     */
    abstract class Presenter extends ForegroundPresenter<View> {
    }

    /**
     * Besides the config, the night club view hears when the room is created and when joining is
     * applied.
     */
    interface View extends ForegroundView {

        void showConfig(NightClubConfig config);

        void showVipInfo(VipManager.VipInfo vipInfo);

        void showProduct(ProductInfo product);

        void showLoading();

        void onRoomCreated();

        void onJoinRoomApplied();
    }
}
