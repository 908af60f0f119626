/*
 * Holds one row of the USER_BASE table. greenDAO maps it through the column annotations, and Gson
 * fills it from server JSON through the SerializedName keys. The same object also travels between
 * screens as a Parcelable. The display helpers derive the shown name, the initial and the avatar
 * thumbnail from the stored fields, and relation is tested bit by bit. compareTo sorts a contact
 * list by shown name. equals and hashCode compare every stored column except updateTime, so a row
 * whose only change is a new updateTime counts as unchanged.
 */
package vchat.common.greendao.user;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Unique;

import java.util.Locale;
import java.util.Objects;

/**
 * The basic facts of a user kept in the local contacts table. relation is a set of bits: 2 a
 * friend, 8 blocked.
 */
@Entity(nameInDb = "USER_BASE")
public class UserBase implements Parcelable, Comparable<UserBase> {

    /**
     * Bit values of relation, tested with &, so one value can carry both; for example 10 is a
     * friend who is also blocked.
     */
    public static final int RELATION_FRIEND = 2;
    public static final int RELATION_BLOCK = 8;

    /**
     * The primary key, so userId is what identifies this row on load, update and delete.
     */
    @Id
    @Property(nameInDb = "userId")
    @SerializedName("user_id")
    private long userId;

    /**
     * Unique columns: the database rejects a second row holding the same globalId value as another
     * row, and likewise for ryId.
     */
    @Unique
    @Property(nameInDb = "globalId")
    @SerializedName("global_id")
    private String globalId;

    @Unique
    @Property(nameInDb = "ryId")
    @SerializedName("ry_id")
    private String ryId;

    @Property(nameInDb = "relation")
    @SerializedName("relation")
    private int relation;

    @Property(nameInDb = "nickname")
    @SerializedName("nickname")
    private String nickname;

    @Property(nameInDb = "avatar")
    @SerializedName("avatar")
    private String avatar;

    @Property(nameInDb = "sex")
    @SerializedName("sex")
    private int sex;

    @Property(nameInDb = "remark")
    @SerializedName("remark")
    private String remark;

    @Property(nameInDb = "remarked")
    @SerializedName("remarked")
    private String remarked;

    @Property(nameInDb = "is_vip")
    @SerializedName("is_vip")
    private int vip;

    @Property(nameInDb = "updateTime")
    @SerializedName("update_time")
    private long updateTime;

    /**
     * Takes every column in declaration order; both fromUser overloads build through it, so a new
     * column must be added here and in each of them.
     */
    public UserBase(long userId, String globalId, String ryId, int relation, String nickname, String avatar, int sex, String remark, String remarked, int vip, long updateTime) {
        this.userId = userId;
        this.globalId = globalId;
        this.ryId = ryId;
        this.relation = relation;
        this.nickname = nickname;
        this.avatar = avatar;
        this.sex = sex;
        this.remark = remark;
        this.remarked = remarked;
        this.vip = vip;
        this.updateTime = updateTime;
    }

    /**
     * Empty constructor for code that creates the object first and fills it through the setters or
     * by reflection.
     */
    public UserBase() {
    }

    /**
     * The stored part of a user (a User from the server, or any subclass).
     */
    public static UserBase fromUser(vchat.common.entity.response.UserInfo info) {
        // relation 3 has the friend bit (3 & 2 = 2) and not the block bit (3 & 8 = 0), so the
        // result counts as a friend; globalId, remark and remarked start as empty strings, and the
        // time comes from info.getTime().
        return new UserBase(info.userId, "", info.ryId, 3, info.nickname, info.avatar, info.sex, "", "",
                info.is_vip, info.getTime());
    }

    /**
     * Copies every column through the getters into a new plain UserBase, so an instance of a
     * subclass can be stored as a bare row.
     */
    public static UserBase fromUser(UserBase user) {
        return new UserBase(user.getUserId(), user.getGlobalId(), user.getRyId(), user.getRelation(),
                user.getNickname(), user.getAvatar(), user.getSex(), user.getRemark(), user.getRemarked(),
                user.getVip(), user.getUpdateTime());
    }

    /**
     * The remark the current user gave, else the user's own nickname.
     */
    public String getShowRemarkName() {
        // TextUtils.isEmpty treats null and "" alike, so an empty remark falls back to the
        // nickname, which may itself be null.
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        return nickname;
    }

    public String getShowNickname() {
        return nickname == null ? "" : nickname;
    }

    /**
     * The initial shown in place of a missing avatar: the first letter of the shown name in upper
     * case, "#" when it does not start with a letter.
     */
    public String getFirstName() {
        // For example a remark "alice" gives "A", a name "9lives" gives "#", and a null or empty
        // shown name also gives "#".
        String name = getShowRemarkName();
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        char first = name.charAt(0);
        return Character.isLetter(first) ? String.valueOf(first).toUpperCase(Locale.US) : "#";
    }

    /**
     * Computed once, when the class loads, from the system display metrics: a screen 1080 pixels
     * wide gives 270.
     */
    private static final int AVATAR_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels / 4;

    /**
     * The avatar scaled by the image server to a quarter of the screen width.
     */
    public String getThumbnailAvatar() {
        if (!TextUtils.isEmpty(avatar)) {
            // With avatar "a.jpg" and a width of 270 this yields
            // "a.jpg?x-oss-process=image/resize,h_270"; a null or empty avatar is returned
            // unchanged.
            return avatar + "?x-oss-process=image/resize,h_" + AVATAR_WIDTH;
        }
        return avatar;
    }

    /**
     * Whether the current user has this user as a friend.
     */
    public boolean isOwnerFriend() {
        return (relation & RELATION_FRIEND) != 0;
    }

    public boolean isBlock() {
        return (relation & RELATION_BLOCK) != 0;
    }

    /**
     * Users without a phone number in this table; User carries one.
     */
    public String getTelephone() {
        return null;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getGlobalId() {
        return this.globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public String getRyId() {
        return this.ryId;
    }

    public void setRyId(String ryId) {
        this.ryId = ryId;
    }

    public int getRelation() {
        return this.relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemarked() {
        return this.remarked;
    }

    public void setRemarked(String remarked) {
        this.remarked = remarked;
    }

    public int getVip() {
        return this.vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Names starting with a letter come first, in alphabetical order ignoring case; the others
     * follow.
     */
    @Override
    public int compareTo(UserBase other) {
        // Both names go through sortKey, so case is ignored and a null shown name sorts as "". For
        // example "bob" and "Alice" become "BOB" and "ALICE", so Alice comes first, and "#1" sorts
        // after both because it does not start with a letter.
        String name1 = sortKey(getShowRemarkName());
        String name2 = sortKey(other.getShowRemarkName());
        boolean letter1 = name1.length() > 0 && Character.isLetter(name1.charAt(0));
        boolean letter2 = name2.length() > 0 && Character.isLetter(name2.charAt(0));
        if (letter1 != letter2) {
            return letter1 ? -1 : 1;
        }
        // Within the same group, plain String order of the upper-case keys decides, so two names
        // that differ only in case compare as 0.
        return name1.compareTo(name2);
    }

    private static String sortKey(String name) {
        return name == null ? "" : name.toUpperCase(Locale.US);
    }

    /**
     * Two rows are equal when every stored column but updateTime is.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof UserBase)) return false;
        UserBase that = (UserBase) obj;
        // updateTime is left out here and in hashCode alike, which keeps the two consistent:
        // objects that are equal always hash the same.
        return userId == that.userId && relation == that.relation && sex == that.sex && vip == that.vip
                && Objects.equals(globalId, that.globalId) && Objects.equals(ryId, that.ryId)
                && Objects.equals(nickname, that.nickname) && Objects.equals(avatar, that.avatar)
                && Objects.equals(remark, that.remark) && Objects.equals(remarked, that.remarked);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, globalId, ryId, relation, nickname, avatar, sex, remark, remarked, vip);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field by field;
        // a column added to one must be added to the other at the same position.
        dest.writeLong(this.userId);
        dest.writeString(this.globalId);
        dest.writeString(this.ryId);
        dest.writeInt(this.relation);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeInt(this.sex);
        dest.writeString(this.remark);
        dest.writeString(this.remarked);
        dest.writeInt(this.vip);
        dest.writeLong(this.updateTime);
    }

    protected UserBase(Parcel in) {
        this.userId = in.readLong();
        this.globalId = in.readString();
        this.ryId = in.readString();
        this.relation = in.readInt();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.sex = in.readInt();
        this.remark = in.readString();
        this.remarked = in.readString();
        this.vip = in.readInt();
        this.updateTime = in.readLong();
    }

    /**
     * Rebuilds a UserBase from a Parcel through the protected constructor; Android calls it when a
     * UserBase is read back out of an Intent or Bundle.
     */
    public static final Creator<UserBase> CREATOR = new Creator<UserBase>() {
        @Override
        public UserBase createFromParcel(Parcel source) {
            return new UserBase(source);
        }

        @Override
        public UserBase[] newArray(int size) {
            return new UserBase[size];
        }
    };
}
