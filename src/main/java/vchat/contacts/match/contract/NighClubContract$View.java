package vchat.contacts.match.contract;

import vchat.common.entity.NightClubConfig;
import vchat.common.entity.ProductInfo;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

/**
 * Besides the config, the night club view has separate loading, empty and error states.
 */
public interface NighClubContract$View extends ForegroundView {

    void showConfig(NightClubConfig config);

    void showVipInfo(VipManager.VipInfo vipInfo);

    void showProduct(ProductInfo product);

    void showLoading();

    void showEmpty();

    void showError();
}
