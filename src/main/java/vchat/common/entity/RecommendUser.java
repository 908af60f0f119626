/*
 * Extends User with a chat tag, an identity bit field and six boolean flags: liked, tag ignored,
 * video played, chat pop shown, call shown and online. The constructor forwards every field to
 * User unchanged, so the extra state starts with a null tag, identity 0 and all flags false, and
 * is changed through the setters or the public fields.
 */
package vchat.common.entity;

import android.os.Parcelable;

import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBg;
import vchat.common.greendao.user.UserChatTag;

public class RecommendUser extends User implements Parcelable {
    private ChatTag tag;

    /**
     * Public bit field with no setter; isCallUser reads only its 0x10 bit.
     */
    public int identity;

    public RecommendUser(long userId, String globalId, String ryId, int relation, String nickname, String avatar, String telephone, int sex, String remark, String remarked, long updateTime, int status, String birthday, String language, String sign, UserBg[] userBg, String nick_id, int[] public_switches, int block, Integer[] privacy, UserChatTag[] chat_tags, int vip) {
        super(userId, globalId, ryId, relation, nickname, avatar, telephone, sex, remark, remarked, updateTime, status, birthday, language, sign, userBg, nick_id, public_switches, block, privacy, chat_tags, vip);
    }

    /**
     * Package-private flags, so they are set from outside this package only through the setters
     * below.
     */
    boolean isLiked = false;
    boolean tagIgnore = false;
    boolean isVideoPlayed = false;
    public boolean showChatPop = false;
    public boolean callShowed = false;
    public boolean isOnline = false;

    public ChatTag getTag() {
        return tag;
    }

    public boolean isCallShowed() {
        return callShowed;
    }

    //identity 0x10 下位16就是打电话者，
    public boolean isCallUser() {
        // Only bit 0x10 is tested: identity 0x13 (19) gives true, while 0x0F (15) gives false, and
        // other bits do not matter.
        return 0x10 == (identity & 0x10);
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isShowChatPop() {
        return showChatPop;
    }

    public boolean isTagIgnore() {
        return tagIgnore;
    }

    public boolean isVideoPlayed() {
        return isVideoPlayed;
    }

    public void setCallShowed(boolean callShowed) {
        this.callShowed = callShowed;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    /**
     * Also reachable through the public isOnline field, so both paths write the same state.
     */
    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setShowChatPop(boolean showChatPop) {
        this.showChatPop = showChatPop;
    }

    public void setTag(ChatTag tag) {
        this.tag = tag;
    }

    public void setTagIgnore(boolean tagIgnore) {
        this.tagIgnore = tagIgnore;
    }

    public void setVideoPlayed(boolean videoPlayed) {
        isVideoPlayed = videoPlayed;
    }
}
