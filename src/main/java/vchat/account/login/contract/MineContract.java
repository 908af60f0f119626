/*
 * Declares an empty presenter type and a foreground view that shows the unread visitor count (a
 * long), another unread count (an int), VIP details and a country flag.
 */
package vchat.account.login.contract;

import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

public interface MineContract {

    interface Presenter {
    }

    /**
     * showCountryFlag receives the country's flag value, not its code.
     */
    interface View extends ForegroundView {

      void showUnreadVisitorCount(long count);

      void showVipInfo(VipManager.VipInfo info);

      void showUnreadCount(int count);

      void showCountryFlag(String flag);
    }
}
