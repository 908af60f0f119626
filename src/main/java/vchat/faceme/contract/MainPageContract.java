/*
 * Declares what the main page's view must show; its Presenter interface declares no methods.
 */
package vchat.faceme.contract;

import vchat.common.mvp.ForegroundView;

public interface MainPageContract {

    interface Presenter {
    }

    interface View extends ForegroundView {

        void showMainPage();

    	void showUnreadCount(Integer unReadCount);

    	void selectTab(int tabIndex);

    }
}
