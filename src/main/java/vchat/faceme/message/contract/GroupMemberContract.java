/*
 * Contract for a group's member list: loadMembers takes a group id, and the view receives the
 * group with its MemberInfo cells.
 */
package vchat.faceme.message.contract;

import java.util.List;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ForegroundView;
import vchat.faceme.message.bean.MemberInfo;

public interface GroupMemberContract {

    interface Presenter {

    	void loadMembers(long groupId);

    }

    interface View extends ForegroundView {

    	void showMembers(GroupChatInfo groupChatInfo, List<MemberInfo> members);

    }
}
