package vchat.account.login.contract;

import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

/**
 * showCountryCode receives the country's flag value, not its code.
 */
public interface MineContract$View extends ForegroundView {

  void showCoins(long coins);

  void showVipInfo(VipManager.VipInfo info);

  void showUnreadCount(int count);

  void showCountryCode(String countryCode);
}
