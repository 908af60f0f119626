/*
 * Represents a chat contact (phone, nickname, avatar, group mark name, user id, ryId and two
 * status fields) and passes it between components as a Parcelable. Display names come from the
 * nickname, or otherwise from a default prefix followed by the last four digits of the user id.
 * obain builds an instance from a UserBase by copying only its identity and profile fields.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kevin.core.app.KlCore;

import vchat.common.R;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.ConfigManager;

public class ChatContractBean implements Parcelable {
    public String telephone;
    public String nickname;
    public String avatar;
    public String group_mark_name;
    public long user_id;
    public int pre_video;
    public boolean is_active;
    public String ry_id;

    public String getAvatar() {
        return avatar;
    }

    /**
     * Example: with the prefix "User" and user_id 123456789, the result is "User6789". With
     * user_id 1234 the string has only four characters, so the result is just "User". With user_id
     * 0 no digits are added.
     */
    public String getDefaultNickname() {
        // The configured prefix wins, and the string resource is used only when it is null or
        // empty.
        String prefix = ConfigManager.getInstance().getConfigInfo().commonConfig.defaultNickname;
        if (TextUtils.isEmpty(prefix)) {
            prefix = KlCore.getContext().getResources().getString(R.string.common_default_show_name);
        }
        String userId = String.valueOf(user_id);
        if ((user_id != 0) && (userId.length() > 4)) {
            prefix += userId.substring(userId.length() - 4, userId.length());
        }
        return prefix;
    }

    public String getGroup_mark_name() {
        return group_mark_name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPre_video() {
        return pre_video;
    }

    public String getRy_id() {
        return ry_id;
    }

    /**
     * Returns the nickname when it is non-empty; otherwise it builds the default name, and
     * group_mark_name is never consulted here.
     */
    public String getShowRemarkName() {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return getDefaultNickname();
    }

    public String getTelephone() {
        return telephone;
    }

    public long getUser_id() {
        return user_id;
    }

    public boolean isIs_active() {
        return is_active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.telephone);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.group_mark_name);
        dest.writeLong(this.user_id);
        dest.writeInt(this.pre_video);
        // The boolean is stored as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.is_active ? (byte) 1 : (byte) 0);
        dest.writeString(this.ry_id);
    }

    public ChatContractBean() {
    }

    /**
     * Field order must match writeToParcel exactly, because Parcel reads are positional.
     */
    protected ChatContractBean(Parcel in) {
        this.telephone = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.group_mark_name = in.readString();
        this.user_id = in.readLong();
        this.pre_video = in.readInt();
        this.is_active = in.readByte() != 0;
        this.ry_id = in.readString();
    }

    public static final Creator<ChatContractBean> CREATOR = new Creator<ChatContractBean>() {
        @Override
        public ChatContractBean createFromParcel(Parcel source) {
            return new ChatContractBean(source);
        }

        @Override
        public ChatContractBean[] newArray(int size) {
            return new ChatContractBean[size];
        }
    };

    /**
     * Copies only nickname, avatar, user id and ryId. Telephone is set to an empty string,
     * group_mark_name stays null, pre_video is 0 and is_active is false.
     */
    public static ChatContractBean obain(UserBase userBase) {
        ChatContractBean out = new ChatContractBean();
        out.telephone = "";
        out.nickname = userBase.getNickname();
        out.avatar = userBase.getAvatar();
        out.user_id = userBase.getUserId();
        out.ry_id = userBase.getRyId();
        return out;
    }
}
