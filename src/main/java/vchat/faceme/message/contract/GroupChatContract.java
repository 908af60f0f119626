/*
 * Declares the group chat list screen: its view shows the user's groups, recommended groups, more
 * recommended groups and an unread count, while Model and Presenter declare nothing.
 */
package vchat.faceme.message.contract;

import java.util.List;
import vchat.common.entity.response.RecommendGroupResponse;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ForegroundView;

public interface GroupChatContract {

    interface Model {
    }

    interface Presenter {
    }

    interface View extends ForegroundView {

    	void showRecommendGroups(RecommendGroupResponse recommendGroupResponse);

    	void showMoreRecommendGroups(RecommendGroupResponse recommendGroupResponse);

    	void showUnreadCount(int count);

    	void showGroupList(List<GroupChatInfo> groupChatInfos);

    }
}
