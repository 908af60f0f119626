/*
 * Group chat model whose generic member type lets members supply their own display names. equals()
 * and hashCode() use only the group's own fields, while isSameGroup() also compares two values
 * drawn from the members: the display name and an avatar fingerprint. Members are set after
 * construction, and both of those values read the list when remark or icon is empty, so the list
 * must be set before they are used.
 */
package vchat.common.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GroupChatInfo<T extends GroupChatMember> {

    private long groupId;
    private String name;
    private long ownerId;
    private String remark;
    private String icon;
    private String notice;
    private List<T> members;
    private int type;
    /**
     * Public and not final; isGroupType() compares against whatever value it currently holds.
     */
    public static int TYPE_NORMAL = 2;

    public GroupChatInfo(long groupId, String name, long ownerId, String remark, String icon, String notice, int type) {
        this.groupId = groupId;
        this.name = name;
        this.remark = remark;
        this.icon = icon;
        this.notice = notice;
        this.ownerId = ownerId;
        this.type = type;
    }

    /**
     * With an icon, the icon's hash is the fingerprint; otherwise it is the hash of the first four
     * or fewer member avatars, so a change in those avatars changes the result.
     */
    private int computeFingerprint() {
        if(!TextUtils.isEmpty(icon)) {
            return icon.hashCode();
        }
        else {
            List<T> subset = members.subList(0, Math.min(members.size(), 4));
            List<String> avatars = new ArrayList<>();
            for(T member : subset) {
                avatars.add(member.getAvatar());
            }

            return Objects.hash(avatars);
        }
    }

    protected void setMembers(List<T> members) {
        this.members = members;
    }

    public String getIcon() {
        return icon;
    }

    public long getGroupId() {
        return groupId;
    }

    public List<T> getMembers() {
        return members;
    }

    public int getType() {
        return type;
    }

    /**
     * Members are left out, so two instances with different member lists can still be equal;
     * isSameGroup() covers that difference.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        GroupChatInfo that = (GroupChatInfo) obj;
        return groupId == that.groupId &&
                ownerId == that.ownerId &&
                type == that.type &&
                Objects.equals(name, that.name) &&
                Objects.equals(remark, that.remark) &&
                Objects.equals(icon, that.icon) &&
                Objects.equals(notice, that.notice);
    }

    public String getRemark() {
        return remark;
    }

    public String getNotice() {
        return notice;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, name, remark, icon, notice, ownerId, type);
    }

    public String getName() {
        return name;
    }

    public boolean isGroupType() {
        return type == TYPE_NORMAL;
    }
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Checks run from cheapest to costliest; a null argument fails the first check and yields
     * false.
     */
    public boolean isSameGroup(GroupChatInfo groupInfo) {
        if(!equals(groupInfo)) {
            return false;
        }
        else if(!groupInfo.getDisplayName().equals(getDisplayName())) {
            return false;
        }
        else if(groupInfo.computeFingerprint()!=computeFingerprint()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * The remark wins when set; otherwise up to three member names are joined by commas, so
     * members A, B, C, D give "A,B,C" and no members give an empty string.
     */
    public String getDisplayName() {
        if(!TextUtils.isEmpty(remark)) {
            return remark;
        }
        else {
            StringBuilder sb = null;
            List<T> subset = members.subList(0, Math.min(members.size(), 3));
            for(T member : subset) {
                if(sb==null) {
                    sb = new StringBuilder();
                }
                else {
                    sb.append(",");
                }
                sb.append(member.getShowRemarkName());
            }

            return sb!=null?sb.toString():"";
        }
    }
}
