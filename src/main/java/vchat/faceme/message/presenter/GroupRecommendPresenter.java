/*
 * Serves a screen of recommended groups. loadRecommendGroups posts a synchronous request with a
 * fixed type and optional tag ids, then hands the returned group list to the view. joinGroup
 * enters a group through the group chat provider and then tells the view which group id was
 * joined. Both run through exec, with compute doing the work and onResult updating the view.
 */
package vchat.faceme.message.presenter;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vchat.common.entity.response.RecommendGroup;
import vchat.common.entity.response.RecommendGroupResponse;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.contract.GroupRecommendContract;
import vchat.faceme.message.model.GroupRecommendModel;

public class GroupRecommendPresenter extends ForegroundPresenter<GroupRecommendContract.View> implements GroupRecommendContract.Presenter {

    public GroupRecommendPresenter() {
        new GroupRecommendModel();
    }

    @Override
    public void joinGroup(long groupId) {
        exec(new ExecPresenter.Exec<Boolean>() {
            @Override
            protected Boolean compute() throws Exception {
                // true is returned only once directEnterGroup returns. A thrown exception never
                // reaches onResult.
                ProviderFactory.getInstance().getGroupChatProvider().directEnterGroup(getStorageContext(), groupId);
                return true;
            }

            @Override
            protected void onResult(Boolean result) {
                // The join result is ignored. The group is removed from the view only while a
                // view is still attached.
                if (isViewAttached()) {
                    view.markGroupJoined(groupId);
                }
            }
        });
    }

    @Override
    public void loadRecommendGroups(Integer tagIds[]) {
        exec(new ExecPresenter.Exec<List<RecommendGroup>>() {
            @Override
            public List<RecommendGroup> compute() {
                final Map<String, Object> params = new HashMap<>();
                // type is always 3 on this call.
                params.put("type", 3);
                // tag_ids is sent only for a non-empty array. Null or length 0 sends type alone.
                if (tagIds != null && tagIds.length > 0) {
                    params.put("tag_ids", tagIds);
                }
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/group/groupApi/getRecommendGroups");
                builder.setParams(params);
                RecommendGroupResponse response = builder.buildSync(RecommendGroupResponse.class).execute();
                // A null response or null groups field both give null, and that null is passed
                // straight to showRecommendGroups.
                return response != null
                        && response.groups != null ? response.groups : null;
            }

            @Override
            protected void onResult(List<RecommendGroup> recommendGroups) {
                // No isViewAttached check is made here, unlike joinGroup.
                view.showRecommendGroups(recommendGroups);
            }
        });
    }
}
