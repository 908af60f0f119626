/*
 * Contract for a group's detail screen: the presenter loads, renames, mutes or leaves a group,
 * each by its id, and the view gets the group with its member grid.
 */
package vchat.faceme.message.contract;

import java.util.List;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ForegroundView;
import vchat.faceme.message.bean.MemberInfo;

public interface GroupDetailContract {

    interface Model {


    }

    interface Presenter {

    	void loadGroupDetail(long groupId);

    	void renameGroup(long groupId, String name);

    	void setGroupNoDisturb(long groupId, boolean disturb);

    	void exitGroup(long groupId);

    }

    interface View extends ForegroundView {

    	void onNoDisturbChanged();

    	void showGroupDetail(GroupChatInfo groupChatInfo, List<MemberInfo> members);

    	void onGroupExited();

    }
}
