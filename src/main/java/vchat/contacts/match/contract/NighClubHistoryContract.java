/*
 * Contract for the night club history screen. Its presenter declares nothing beyond the binding to
 * the view, and the view receives the VIP state, a list of history users and a list of history
 * items.
 */
package vchat.contacts.match.contract;

import java.util.List;
import vchat.common.entity.NightHistoryListBean;
import vchat.common.entity.NightUserListBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface NighClubHistoryContract {

    /**
     * Loads the night club history of a guest or a host.
     */
    abstract class Presenter extends ForegroundPresenter<View> {
    }

    interface View extends ForegroundView {

        void showVipInfo(VipManager.VipInfo vipInfo);

        void showUserHistory(List<NightUserListBean.HistoryUser> userList);

        void showHistoryItems(List<NightHistoryListBean.HistoryItem> historyItems);
    }
}
