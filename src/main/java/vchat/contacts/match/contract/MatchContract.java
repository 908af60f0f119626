/*
 * Declares the match screen's contract. The presenter loads match data and recommended users,
 * starts and stops matching, and handles taps and reports on users. The view shows loading, match
 * results, free chances, VIP state, a product offer, or the end of the list.
 */
package vchat.contacts.match.contract;

import vchat.common.entity.LureInfo;
import vchat.common.entity.RecommendUser;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.entity.FreeChanceResponse;
import vchat.common.entity.ProductInfo;
import vchat.common.entity.response.MatchData;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

public interface MatchContract {

    /**
     * Presenter contract for the match screen, bound to View.
     */
    abstract class Presenter extends ForegroundPresenter<View> {

        /**
         * Takes a user and an action type, the same pair that showProduct later receives along
         * with a product.
         */
        public abstract boolean checkUserAction(RecommendUser user, int type);

        public abstract void loadMatchData();

        public abstract void loadMatchUsers();

        public abstract void startMatch();

        public abstract void stopMatch();

        /**
         * True while the user is a VIP, as the presenter implements it; there is no matching flag.
         */
        public abstract boolean isMatching();

        public abstract void fetchMatchData(boolean showLoading);

        public abstract void onUserClick(RecommendUser user);

        public abstract void reportUser(RecommendUser user);

        public abstract void refreshMatch();

        public abstract LureInfo getLureInfo();

        public abstract void onUserSelected(UserBase user);
    }

    interface View extends ForegroundView {

        void showLoading();

        void showMatchResult(MatchData matchData);

        void showMatchSuccess(MatchData matchData);

        /**
         * A free chance comes with a plain UserBase, not a RecommendUser like the other user
         * methods.
         */
        void showFreeChance(UserBase user, FreeChanceResponse freeChance);

        void showVipInfo(VipManager.VipInfo vipInfo);

        void showProduct(RecommendUser user, int type, ProductInfo product);

        void showNoMoreUsers();
    }
}
