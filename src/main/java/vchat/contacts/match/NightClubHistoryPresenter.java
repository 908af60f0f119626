/*
 * Loads the night-club history screens' data through the exec helper: each method runs one
 * blocking REST or VipManager call in compute and hands the result to onResult. onResult forwards
 * the result to the view only while one is attached. loadNightClubHistory chains into loadVipInfo
 * after the list is shown, so the VIP check always runs after the history list has been applied.
 * loadMcnNightClubHistory uses a separate endpoint and result type that goes to showHistoryItems.
 */
package vchat.contacts.match;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import vchat.common.entity.NightHistoryListBean;
import vchat.common.entity.NightUserListBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.video.VideoMatchManager;
import vchat.contacts.match.contract.NighClubHistoryContract;

public class NightClubHistoryPresenter extends NighClubHistoryContract.Presenter {

    public void loadNightClubHistory() {
        exec(new ExecPresenter.Exec<NightUserListBean>() {
            @Override
            protected NightUserListBean compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/GetUserNightClubRecord");
                return builder.buildSync(NightUserListBean.class).execute();
            }

            @Override
            protected void onResult(NightUserListBean nightUserListBean) {
                if (view != null) {
                    // NormalNightHistoryActivity ignores a null list and shows its empty view for
                    // an empty one, so those cases reach the view without a check here.
                    view.showUserHistory(nightUserListBean.getList());
                    // This call comes after showUserHistory because the view's VIP handling reads
                    // the empty-view visibility that showUserHistory sets. Calling it earlier
                    // could put the blur overlay over an empty history.
                    loadVipInfo();
                }
            }
        });
    }

    public void loadVipInfo() {
        exec(new ExecPresenter.Exec<VipManager.VipInfo>(false) {

            @Override
            protected VipManager.VipInfo compute() throws Exception {
                return VipManager.Companion.getInstance().getVipOrNull();
            }

            @Override
            protected void onResult(VipManager.VipInfo result) {
                if (view != null) {
                    view.showVipInfo(result);

                    // The VIP info is shared with VideoMatchManager only when a view is still
                    // attached.
                    VideoMatchManager.getInstance().setVipInfo(result);
                }
            }
        });
    }

    public void loadMcnNightClubHistory() {
        exec(new ExecPresenter.Exec<NightHistoryListBean>() {
            @Override
            protected NightHistoryListBean compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/GetMcnNightClubRecord");
                return builder.buildSync(NightHistoryListBean.class).execute();
            }

            @Override
            protected void onResult(NightHistoryListBean nightHistoryListBean) {
                if (view != null) {
                    view.showHistoryItems(nightHistoryListBean.getHistory());
                }
            }
        });
    }
}
