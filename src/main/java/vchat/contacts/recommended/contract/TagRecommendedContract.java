/*
 * Contract for one category's recommended users. The presenter loads users for a category, and the
 * view either receives them or hears that loading failed; the refresh flag appears on both.
 */
package vchat.contacts.recommended.contract;

import vchat.common.entity.RecommendCategory;
import vchat.common.mvp.ForegroundPresenter;
import java.util.ArrayList;
import vchat.common.entity.RecommendUser;
import vchat.common.mvp.ForegroundView;

public interface TagRecommendedContract {

    abstract class Presenter extends ForegroundPresenter<View> {

        public abstract void loadUsers(boolean refresh, RecommendCategory category);
    }

    interface View extends ForegroundView {

        void showUsers(boolean refresh, ArrayList<RecommendUser> userList);

        void onLoadFailed();
    }
}
