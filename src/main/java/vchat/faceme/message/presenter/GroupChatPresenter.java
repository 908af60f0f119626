/*
 * Drives the group chat screen: each method makes one GroupChatProvider call or one server request
 * on a background exec and hands the result to the view. Recommended groups come from two places:
 * loadRecommendCard reads them through the provider, and loadRecommendGroups fetches more from the
 * server. The recommendation count is read by loadUnreadCount and cleared by resetRecommendCount.
 */
package vchat.faceme.message.presenter;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vchat.common.entity.response.RecommendGroupResponse;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.contract.GroupChatContract;
import vchat.faceme.message.model.GroupChatModel;

public class GroupChatPresenter extends ForegroundPresenter<GroupChatContract.View> implements
        GroupChatContract.Presenter {

    public GroupChatPresenter() {
        // A GroupChatModel is created but no reference to it is kept; the methods below go to
        // ProviderFactory directly.
        new GroupChatModel();
    }

    public void resetRecommendCount() {
        // Resets the recommended-group count on a background thread; the result is ignored.
        exec(new ExecPresenter.Exec<Boolean>() {
            @Override
            protected Boolean compute() throws Exception {
                ProviderFactory.getInstance().getGroupChatProvider().resetRecommendCount();
                return true;
            }

            @Override
            protected void onResult(Boolean result) {

            }
        });
    }

    /**
     * 拉取推荐的群聊列表
     */
    public void loadRecommendGroups() {
        exec(new ExecPresenter.Exec<RecommendGroupResponse>() {
            @Override
            protected void onResult(RecommendGroupResponse response) {
                // The response is passed to the view unchanged, even when it is null.
                view.showMoreRecommendGroups(response);
            }

            @Override
            public RecommendGroupResponse compute() {
                // The card's click time is stored before the request is built, so it stays stored
                // even if the request then fails.
                ProviderFactory.getInstance().getGroupChatProvider().saveRecommendCardClickTime();
                Map<String, Object> map = new HashMap<>();
                // The request carries a type parameter of 2.
                map.put("type", 2);
                RestClientBuilder clientBuilder = RestClient.builder();
                clientBuilder.setUrl("/matche/group/groupApi/getRecommendGroups");
                clientBuilder.setParams(map);
                return clientBuilder.buildSync(RecommendGroupResponse.class).execute();
            }
        });
    }

    public void loadRecommendCard() {
        exec(new ExecPresenter.Exec<RecommendGroupResponse>() {
            @Override
            protected void onResult(RecommendGroupResponse recommendGroupResponse) {
                if (isViewAttached()) {
                    view.showRecommendGroups(recommendGroupResponse);
                }
            }

            @Override
            protected RecommendGroupResponse compute() throws Exception {
                return ProviderFactory.getInstance().getGroupChatProvider().getRecommendGroups(getStorageContext(),
                        true);
            }
        });
    }

    /**
     * Reads the recommended-group count off the main thread and hands it to showUnreadCount.
     */
    public void loadUnreadCount() {
        exec(new ExecPresenter.Exec<Integer>() {
            @Override
            protected void onResult(Integer integer) {
                view.showUnreadCount(integer);
            }

            @Override
            protected Integer compute() throws Exception {
                return ProviderFactory.getInstance().getGroupChatProvider().getRecommendCount(getStorageContext());
            }
        });
    }

    public void loadGroupList() {
        exec(new ExecPresenter.Exec<List<GroupChatInfo<?>>>() {
            @Override
            protected void onResult(List<GroupChatInfo<?>> list) {
                if (isViewAttached()) {
                    if (list != null) {
                        // The wildcard-typed list is copied into a List<GroupChatInfo> because
                        // that is the type showGroupList accepts. A null list shows nothing.
                        List<GroupChatInfo> listInfo = new ArrayList<>();
                        listInfo.addAll(list);
                        view.showGroupList(listInfo);
                    }
                }
            }

            @Override
            protected List<GroupChatInfo<?>> compute() throws Exception {
                return ProviderFactory.getInstance().getGroupChatProvider().getMyGroups(getStorageContext(), null);
            }
        });
    }
}
