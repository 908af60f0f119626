/*
 * Group member: a user record plus an optional group-specific nickname, which takes precedence
 * when the member's name is shown, including in GroupChatInfo's display name.
 */
package vchat.common.model;

import android.text.TextUtils;

import java.util.Objects;

import vchat.common.greendao.user.UserBase;

public class GroupChatMember extends UserBase {

    private String groupNickname;

    public GroupChatMember(long userId, String globalId, String ryId, int onLineState, String nickname, String avatar, int isVip, String signature, String birthday, long activeTime, int gender, String groupNickname) {
        super(userId, globalId, ryId, onLineState, nickname, avatar, isVip, signature, birthday, gender, activeTime);
        this.groupNickname = groupNickname;
    }

    /**
     * Short form for callers without presence or profile details: online state and VIP flag are 0,
     * signature and birthday are empty, and activeTime is the current time.
     */
    public GroupChatMember(long userId, String globalId, String ryId, String nickname, String avatar, int gender, String groupNickname) {
        this(userId, globalId, ryId, 0, nickname, avatar, 0, "", "", System.currentTimeMillis(), gender, groupNickname);
    }

    public String getGroupNickname() {
        return groupNickname;
    }

    /**
     * Equal when the group nickname and the five identity fields checked by isSameUser() all
     * match; hashCode() uses those same six fields, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        GroupChatMember that = (GroupChatMember) obj;
        return Objects.equals(groupNickname, that.groupNickname)
                && isSameUser(that);
    }

    @Override
    public String getShowRemarkName() {
        // Falls back to the inherited name when no group nickname is set.
        if(!TextUtils.isEmpty(groupNickname)) {
            return groupNickname;
        }
        else {
            return super.getShowRemarkName();
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupNickname, getUserId(), getGlobalId(), getRyId(), getNickname(), getAvatar());
    }

    private boolean isSameUser(UserBase user) {
        return getUserId()==user.getUserId() && Objects.equals(getGlobalId(), user.getGlobalId())
                && Objects.equals(getRyId(), user.getRyId())
                && Objects.equals(getNickname(), user.getNickname())
                && Objects.equals(getAvatar(), user.getAvatar());
    }


}
