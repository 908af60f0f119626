/*
 * Wraps a list of history entries, each pairing an int duration with a MatchUser. MatchUser is a
 * User that carries its own long duration. Both are plain containers with no logic.
 */
package vchat.common.entity;

import java.util.List;

import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBg;
import vchat.common.greendao.user.UserChatTag;

public class NightUserListBean {
    private List<HistoryUser> list;

    public List<HistoryUser> getList() {
        return list;
    }

    public void setList(List<HistoryUser> list) {
        this.list = list;
    }

    /**
     * HistoryUser is a non-static inner class, so each instance is tied to an enclosing
     * NightUserListBean.
     */
    public class HistoryUser {
        private int duration;
        private MatchUser other_user_info;

        public int getDuration() {
            return duration;
        }

        public MatchUser getOther_user_info() {
            return other_user_info;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setOther_user_info(MatchUser other_user_info) {
            this.other_user_info = other_user_info;
        }
    }

    /**
     * MatchUser's long duration is separate from HistoryUser's int duration, and nothing here
     * keeps the two in sync.
     */
    public class MatchUser extends User{
        private long duration;

        /**
         * Forwards every argument to User unchanged; duration starts at 0 until setDuration is
         * called.
         */
        public MatchUser(long userId, String globalId, String ryId, int relation, String nickname, String avatar, String telephone, int sex, String remark, String remarked, long updateTime, int status, String birthday, String language, String sign, UserBg[] userBg, String nick_id, int[] public_switches, int block, Integer[] privacy, UserChatTag[] chat_tags, int vip) {
            super(userId, globalId, ryId, relation, nickname, avatar, telephone, sex, remark, remarked, updateTime, status, birthday, language, sign, userBg, nick_id, public_switches, block, privacy, chat_tags, vip);
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
