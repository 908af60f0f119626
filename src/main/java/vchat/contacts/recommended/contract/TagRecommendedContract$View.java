package vchat.contacts.recommended.contract;

import java.util.ArrayList;

import vchat.common.entity.RecommendUser;
import vchat.common.mvp.ForegroundView;

public interface TagRecommendedContract$View extends ForegroundView {

    /**
     * refresh repeats the flag given to loadUsers for this page.
     */
    void showUsers(boolean refresh, ArrayList<RecommendUser> userList);

    void onLoadFailed();
}
