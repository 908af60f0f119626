/*
 * Backs a group's detail screen. Each action hands exec a job whose compute makes group chat
 * provider calls with the presenter's storage context and whose onResult passes the outcome to the
 * view. loadGroupDetail reads the group and turns its members into MemberInfo rows. renameGroup,
 * setGroupNoDisturb and exitGroup each make one provider call and return true. Only the no-disturb
 * and exit results reach the view.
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
import vchat.faceme.message.contract.GroupDetailContract;
import vchat.faceme.message.model.GroupDetailModel;

public class GroupDetailPresenter extends ForegroundPresenter<GroupDetailContract.View> implements GroupDetailContract.Presenter {

    public GroupDetailPresenter() {
        new GroupDetailModel();
    }

    @Override
    public void loadGroupDetail(long groupId) {
        exec(new ExecPresenter.Exec<Pair<GroupChatInfo, List<MemberInfo>>>() {
            @Override
            protected Pair<GroupChatInfo, List<MemberInfo>> compute() throws Exception {
                // The cast null picks the Integer overload of findGroupById. info may come back
                // null.
                GroupChatInfo info = ProviderFactory.getInstance().getGroupChatProvider().findGroupById(getStorageContext(), groupId, (Integer) null);
                List<MemberInfo> memberInfos = new ArrayList<>();
                // Both checks let a missing group, or a group without a member list, produce an
                // empty list instead of an exception, so the pair is then (info or null, empty
                // list).
                if (info != null && info.getMembers() != null) {
                    for (int i = 0; i < info.getMembers().size(); i++) {
                        // The cast assumes getMembers holds GroupChatMember objects. Each row
                        // keeps only the user id, the shown remark name and the avatar.
                        GroupChatMember m = (GroupChatMember) info.getMembers().get(i);
                        MemberInfo memberInfo = new MemberInfo();
                        memberInfo.userId = m.getUserId();
                        m.getRyId();
                        memberInfo.remarkName = m.getShowRemarkName();
                        memberInfo.avatar = m.getAvatar();
                        memberInfos.add(memberInfo);
                    }
                }
                // Example: a group whose getMembers has 3 entries gives Pair(info, list of 3
                // MemberInfo) in the same order.
                return new Pair<>(info, memberInfos);
            }

            @Override
            protected void onResult(Pair<GroupChatInfo, List<MemberInfo>> groupChatInfo) {
                // first is the group and may be null. second is the converted list and is never
                // null.
                view.showGroupDetail(groupChatInfo.first, groupChatInfo.second);
            }
        });
    }

    @Override
    public void renameGroup(long groupId, String name) {
        exec(new ExecPresenter.Exec<Boolean>() {
            @Override
            public Boolean compute() {
                // true is returned only once updateGroupInfo returns. If it throws, the true is
                // never reached.
                ProviderFactory.getInstance().getGroupChatProvider().updateGroupInfo(getStorageContext(), groupId, name, null, null);
                return true;
            }

            @Override
            public void onResult(Boolean result) {
            }
        });
    }

    @Override
    public void setGroupNoDisturb(long groupId, boolean disturb) {
        exec(new ExecPresenter.Exec<Boolean>() {
            @Override
            protected Boolean compute() throws Exception {
                // This is the updateGroupInfo overload that takes the flag alone. The view is told
                // that the setting changed, not its new value.
                ProviderFactory.getInstance().getGroupChatProvider().updateGroupInfo(getStorageContext(), groupId, disturb);
                return true;
            }

            @Override
            protected void onResult(Boolean clear) {
                view.onNoDisturbChanged();
            }
        });
    }

    @Override
    public void exitGroup(long groupId) {
        exec(new ExecPresenter.Exec<Boolean>() {
            @Override
            protected Boolean compute() throws Exception {
                ProviderFactory.getInstance().getGroupChatProvider().requestLeaveGroup(getStorageContext(), groupId);
                return true;
            }

            @Override
            protected void onResult(Boolean clear) {
                // The check keeps a leave that completes after the screen has gone from reaching a
                // detached view.
                if (isViewAttached()) {
                    view.onGroupExited();
                }
            }
        });
    }
}
