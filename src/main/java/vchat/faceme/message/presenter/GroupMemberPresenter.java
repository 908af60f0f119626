/*
 * Loads one group's members for a member list screen. compute reads the group from the group chat
 * provider and maps each member to a MemberInfo with user id, remark name and avatar. onResult
 * passes the group and that list to the view.
 */
package vchat.faceme.message.presenter;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.bean.MemberInfo;
import vchat.faceme.message.contract.GroupMemberContract;

public class GroupMemberPresenter extends ForegroundPresenter<GroupMemberContract.View> implements GroupMemberContract.Presenter {

    @Override
    public void loadMembers(long groupId) {
        exec(new ExecPresenter.Exec<Pair<GroupChatInfo,List<MemberInfo>>>() {
            @Override
            protected Pair<GroupChatInfo, List<MemberInfo>> compute() throws Exception {
                // The null Integer selects the findGroupById overload. A group that is not found
                // gives a null info.
                GroupChatInfo info = ProviderFactory.getInstance().getGroupChatProvider().findGroupById(getStorageContext(), groupId, (Integer) null);
                List<MemberInfo> memberInfos = new ArrayList<>();
                // A null group or null member list leaves memberInfos empty, so the view always
                // gets a list even when the group is null.
                if (info != null && info.getMembers() != null) {
                    for (int i = 0; i < info.getMembers().size(); i++) {
                        GroupChatMember m = (GroupChatMember) info.getMembers().get(i);
                        MemberInfo memberInfo = new MemberInfo();
                        memberInfo.userId = m.getUserId();
                        m.getRyId();
                        memberInfo.remarkName = m.getShowRemarkName();
                        memberInfo.avatar = m.getAvatar();
                        memberInfos.add(memberInfo);
                    }
                }
                return new Pair<>(info, memberInfos);
            }

            @Override
            protected void onResult(Pair<GroupChatInfo, List<MemberInfo>> groupChatInfo) {
                // Example: a group with 5 members shows Pair(info, 5 rows) in getMembers order.
                view.showMembers(groupChatInfo.first, groupChatInfo.second);
            }
        });
    }
}
