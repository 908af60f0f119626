package vchat.contacts.match.contract;

import vchat.common.entity.FreeChanceResponse;
import vchat.common.entity.ProductInfo;
import vchat.common.entity.RecommendUser;
import vchat.common.entity.response.MatchData;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

/**
 * Callbacks the match presenter uses to show loading, match results, free chances, VIP state and
 * products.
 */
public interface MatchContract$View extends ForegroundView {

    void showLoading();

    void showMatchResult(MatchData matchData);

    void showMatchSuccess(MatchData matchData);

    void showFreeChance(UserBase user, FreeChanceResponse freeChance);

    void showVipInfo(VipManager.VipInfo vipInfo);

    /**
     * A product is shown for a specific user and action type, not on its own.
     */
    void showProduct(RecommendUser user, int type, ProductInfo product);

    void showNoMoreUsers();
}
