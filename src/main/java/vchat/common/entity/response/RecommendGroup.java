/*
 * Gson maps the server's snake_case keys onto the group, its display line and the membership flag,
 * then callers read them through getters. isIn is the only field with a setter, so it alone can
 * change after parsing; every other value stays as the data gave it.
 */
package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A recommended group chat: the group with its members, the line shown for it, and whether the
 * user is in it (is_in 1).
 */
public class RecommendGroup {
    /**
     * Null when the data has no group_info key, so callers that go on to read groupId or members
     * must check it first.
     */
    @SerializedName("group_info")
    private GroupInfoBean groupInfo;
    @SerializedName("message")
    private String message;
    /**
     * Read as 1 when the user is in the group; 0 is also what Gson leaves when the key is missing.
     */
    @SerializedName("is_in")
    private int isIn;

    public GroupInfoBean getGroupInfo() {
        return groupInfo;
    }

    public String getMessage() {
        return message;
    }

    public int getIsIn() {
        return isIn;
    }

    public void setIsIn(int isIn) {
        this.isIn = isIn;
    }

    public static class GroupInfoBean {
        @SerializedName("group_id")
        private long groupId;
        /**
         * The IM group id, kept as a string beside the numeric groupId; both name the same group
         * in different systems.
         */
        @SerializedName("rongyun_group_id")
        private String rongyunGroupId;
        @SerializedName("name")
        private String name;
        @SerializedName("avatar")
        private String avatar;
        /**
         * Each member carries only an avatar here; Gson skips any other keys the member objects
         * hold.
         */
        @SerializedName("members")
        private List<MembersBean> members;

        public long getGroupId() {
            return groupId;
        }

        public String getRongyunGroupId() {
            return rongyunGroupId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public List<MembersBean> getMembers() {
            return members;
        }

        public static class MembersBean {
            @SerializedName("avatar")
            private String avatar;

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
