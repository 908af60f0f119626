/*
 * Contract for searching friends over the network; the view receives a result code together with
 * the users found.
 */
package vchat.contacts.search.net;

import vchat.contacts.search.base.ISearchBasePresenter;
import java.util.List;
import vchat.common.greendao.user.UserBase;
import vchat.contacts.search.base.ISearchBaseView;

public interface SearchNetFriendContract {

    interface Present extends ISearchBasePresenter {
    }

    interface View extends ISearchBaseView {
        void showResult(int code, List<UserBase> userBase);
    }
}
