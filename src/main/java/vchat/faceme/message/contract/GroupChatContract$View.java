package vchat.faceme.message.contract;

import java.util.List;

import vchat.common.entity.response.RecommendGroupResponse;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ForegroundView;

/**
 * Recommendations arrive as a RecommendGroupResponse, while the user's own groups arrive as a list
 * of GroupChatInfo.
 */
public interface GroupChatContract$View extends ForegroundView {

	void showRecommendGroups(RecommendGroupResponse recommendGroupResponse);

	void showMoreRecommendGroups(RecommendGroupResponse recommendGroupResponse);

	void showJoinResult(int index);

	void showGroupList(List<GroupChatInfo> groupChatInfos);

}
