/*
 * Holds a user's profile as Gson fills it from the JSON keys named by each SerializedName, plus
 * values derived from those fields. getNickname falls back to a configured default nickname
 * followed by the last four digits of userId. getThumbnailAvatar appends a resize query sized to a
 * quarter of the screen width. getTransLanguage chooses between the device locale and
 * recommend_master_lan. The identity bit flags feed four boolean checks, and the online-mentor
 * check also decides the language choice.
 */
package vchat.common.entity.response;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.DensityUtil;

import java.io.Serializable;

import vchat.common.greendao.user.UserBg;
import vchat.common.greendao.user.UserChatTag;
import vchat.common.manager.ConfigManager;

@Keep
public class UserInfo extends BaseResponse implements Serializable{

    @SerializedName("avatar")
    public String avatar;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("sex")
    public int sex;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("background")
    public UserBg[] background_img;
    @SerializedName("telephone")
    public String telephone;
    @SerializedName("authorize_phone")
    public int authorizePhone;

    /**
     * Without a SerializedName, Gson matches this field by its own name, "country"; status and
     * multilingual are matched the same way.
     */
    public int country;
    @SerializedName("country_code")
    public String countryCode;
    @SerializedName("nation")
    public int nation;
    @SerializedName("ry_id")
    public String ryId;
    @SerializedName("ry_token")
    public String ryToken;

    @SerializedName("is_online")
    public int isOnline;
    @SerializedName("chat_tags")
    public UserChatTag[] userChatTags;

    //身份位标记: 1 mcn, 4 签约用户, 0x20 夜店老板, 0x40 在线导师
    public int identity;
    @SerializedName("first_login")
    public int firstLogin;
    @SerializedName("forbid_update_nickId")
    public int forbidUpdateNickId;
    @SerializedName("forbid_update_nation")
    public int forbidUpdateNation;
    @SerializedName("nick_id")
    public String nickId;

    @SerializedName("user_interests")
    public Integer[] userInterests;

    @SerializedName("pre_video")
    public int preVideo=1;

    @SerializedName("region")
    public int region=-1;

    @SerializedName("profile")
    public String profile="";

    @SerializedName("device_code")
    public String deviceCode;

    @SerializedName("tk")
    public String tk;

    @SerializedName("token")
    public String token;

    @SerializedName("is_vip")
    public int is_vip=0;

    public int status;

    @SerializedName("type")
    public int type;

    //取用户id的末尾几位，length为-1或不短于id时返回完整id
    private String getEndUserId(int length) {
        String endUserId;
        if (length == -1 || length >= String.valueOf(userId).length()) {
            endUserId = userId + "";
        } else {
            String id = userId + "";
            StringBuilder s = new StringBuilder(id);
            // Reversing, keeping the first length characters and reversing back leaves the last
            // length digits: userId 1234567 with length 4 gives "7654321", then "7654", then
            // "4567".
            id = s.reverse().substring(0, length);
            s = new StringBuilder(id);
            endUserId = s.reverse().toString();
        }
        return endUserId;
    }

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    //获取在线状态
    public int getIsOnline() {
        return isOnline;
    }

    //获取昵称
    public String getNickname(){

        if(TextUtils.isEmpty(nickname)){
            // With userId 1234567 and a configured default of "User", an empty or null nickname
            // yields "User4567". ConfigManager must already hold config info with a commonConfig,
            // because each link in this chain is dereferenced.
            return ConfigManager.getInstance().getConfigInfo().commonConfig.defaultNickname+ getEndUserId(4);
        }
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Static, so it is computed once, when the class loads, from the screen width at that moment;
     * a width of 1080 gives 270.
     */
    private static final int AVATAR_WIDTH = DensityUtil.getScreenWidth() / 4;

    public String getThumbnailAvatar() {
        if (!TextUtils.isEmpty(avatar)) {
            // Example: avatar "a.jpg" with AVATAR_WIDTH 270 becomes
            // "a.jpg?x-oss-process=image/resize,h_270", so the width value is passed as the height
            // parameter. A null or empty avatar is returned unchanged.
            return avatar + "?x-oss-process=image/resize,h_" + AVATAR_WIDTH;
        }
        return avatar;
    }

    /**
     * Online-Mentoren mit recommend_master_lan benutzen diese Sprache,
     * sonst die System-Sprache (Fallback "en").
     */
    public String getTransLanguage() {
        String language = KlCore.getContext()
                .getResources()
                .getConfiguration().locale.getLanguage();

        if(TextUtils.isEmpty(language))  language = "en";

        // Runs after the "en" fallback, so a mentor's recommend_master_lan wins even when the
        // locale gives no language.
        if(isOnLineMasterUser()&&!TextUtils.isEmpty(recommend_master_lan))
        {
             language = recommend_master_lan;
        }

        return language;
    }

    @SerializedName("recommend_master_lan")
    public String recommend_master_lan;

    /**
     * 是否签约用户
     */
    public boolean isSigingUser() {
        // Example: identity 5 (binary 101) sets bits 0 and 2, so isMcnUser and isSigingUser return
        // true, while isNightClubHost and isOnLineMasterUser return false.
        return (identity & (1 << 2)) == (1 << 2);
    }

    /**
     * ist das ein MCN-User?
     */
    public boolean isMcnUser() {
        return (identity & 1) == 1;
    }

    /**
     * 是否是夜店的老板身份
     */
    public boolean isNightClubHost(){
        return (identity&(1<<5))==(1<<5);
    }

    /**
     * 是否为在线导师身份
     */
    public boolean isOnLineMasterUser(){
        return (identity&(1<<6))==(1<<6);
    }

    /** The owner's info is current whenever it is read: its update time is the moment of reading. */
    public long getTime() {
        return System.currentTimeMillis();
    }

    public int[] multilingual;

    @SerializedName("h5_url")
    public H5 h5;

    /**
     * A non-static inner class, so each instance belongs to an enclosing UserInfo; invite is
     * matched by its field name.
     */
    public class H5 {
        public String invite;
    }

}
