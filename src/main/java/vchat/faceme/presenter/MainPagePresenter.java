/*
 * Loads the unread message count from the message query provider through exec and hands it to the
 * main page view, which shows it on the Messages tab.
 */
package vchat.faceme.presenter;

import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.contract.MainPageContract;

/**
 * The main page: the unread message count for the Messages tab.
 */
public class MainPagePresenter extends ForegroundPresenter<MainPageContract.View> implements MainPageContract.Presenter {

    public void loadUnreadCount() {
        exec(new ExecPresenter.Exec<Integer>(false) {
            @Override
            protected Integer compute() throws Exception {
                return ProviderFactory.getInstance().getMessageQueryProvider().getUnreadCount();
            }

            @Override
            protected void onResult(Integer count) {
                // The view may be gone by the time the result arrives; in that case the count is
                // dropped.
                if (isViewAttached()) {
                    view.showUnreadCount(count);
                }
            }
        });
    }
}
