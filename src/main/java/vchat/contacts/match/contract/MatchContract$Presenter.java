package vchat.contacts.match.contract;

import vchat.common.entity.LureInfo;
import vchat.common.entity.RecommendUser;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.ForegroundPresenter;

/**
 * Presenter contract for the match screen, bound to MatchContract$View.
 */
public abstract class MatchContract$Presenter extends ForegroundPresenter<MatchContract$View> {

    /**
     * Returns a boolean for a user and an action type. The meaning of each type value is left to
     * implementations.
     */
    public abstract boolean checkUserAction(RecommendUser user, int type);

    public abstract void loadMatchData();

    public abstract void loadMatchUsers();

    public abstract void startMatch();

    public abstract void stopMatch();

    /**
     * The matching flag has a public setter, so code outside the presenter can change it as well
     * as read it.
     */
    public abstract boolean isMatching();

    public abstract void setMatching(boolean matching);

    public abstract void onUserClick(RecommendUser user);

    public abstract void reportUser(RecommendUser user);

    public abstract void refreshMatch();

    public abstract LureInfo getLureInfo();

    public abstract void onUserSelected(UserBase user);
}
