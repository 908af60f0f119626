/*
 * Extends the shared user profile with data used only in rooms. Gson fills the profile, birthday,
 * nick id and type from room responses, and fromUser builds one from a stored User. Setters then
 * update the speaking, animation, header and approval state. getAge derives an age from the
 * birthday string. The Parcelable methods carry the base fields first and then the fields declared
 * here.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;

/**
 * A user in a voice room or night club: on a seat, in the online or request list, or the sender
 * of a room message. Besides the profile it keeps what the room screens show about the user
 * (speaking, a game animation, list headers and approval).
 */
public class RoomUser extends UserBase implements Parcelable {

    /**
     * Birthdays come as day/month/year, e.g. "05/03/1990".
     */
    private static final DateFormat DATA_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    /**
     * The JSON key profile is kept as sign, and fromUser fills it from User.getSign.
     */
    @SerializedName("profile")
    private String sign;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("nick_id")
    private String nick_id;
    @SerializedName("type")
    private int type;

    /**
     * These fields have no SerializedName, but Gson still maps them by field name when a response
     * has such keys; otherwise only the setters below change them.
     */
    private boolean speaking;
    private String animationUrl;
    private boolean playAnimation;
    private String resultImageUrl;
    private boolean isHeaderUser;
    private String header;
    private boolean approveUser;

    public RoomUser() {
    }

    /**
     * Copies each base profile field one by one, plus sign, birthday and nick id. Type and the
     * room state fields stay at their defaults of 0, false and null. A null user throws a
     * NullPointerException at the first getter.
     */
    public static RoomUser fromUser(User user) {
        RoomUser roomUser = new RoomUser();
        roomUser.setUserId(user.getUserId());
        roomUser.setGlobalId(user.getGlobalId());
        roomUser.setRyId(user.getRyId());
        roomUser.setRelation(user.getRelation());
        roomUser.setNickname(user.getNickname());
        roomUser.setAvatar(user.getAvatar());
        roomUser.setSex(user.getSex());
        roomUser.setRemark(user.getRemark());
        roomUser.setRemarked(user.getRemarked());
        roomUser.setVip(user.getVip());
        roomUser.setUpdateTime(user.getUpdateTime());
        roomUser.sign = user.getSign();
        roomUser.birthday = user.getBirthday();
        roomUser.nick_id = user.getNick_id();
        return roomUser;
    }

    /**
     * Years since the birthday, one less before this year's birthday has come; null when there is
     * no birthday, it does not parse, lies ahead or gives 0.
     */
    public Integer getAge() {
        // A null or empty birthday returns null before any parsing.
        if (TextUtils.isEmpty(birthday)) {
            return null;
        }
        Date date;
        try {
            // Any parse failure gives null instead of throwing, for example "1990-03-05". The
            // format is lenient by default, so "31/02/1990" rolls over to 3 March 1990 rather than
            // failing.
            date = DATA_FORMAT.parse(birthday);
        } catch (Exception e) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        // A birthday later than now returns null, so a negative age never comes out.
        if (now.getTime().before(date)) {
            return null;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(date);
        // Example: today is 04/03/2024 and the birthday is 05/03/1990, so 2024 - 1990 = 34. The
        // months are equal and day 4 < 5, so the age drops to 33.
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birth less than a year ago yields 0, which is returned as null, the same value as a
        // missing birthday.
        return age == 0 ? null : age;
    }

    public boolean isVip() {
        // Any nonzero vip value counts as VIP, for example 2 gives true.
        return getVip() != 0;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNick_id() {
        return nick_id;
    }

    public void setNick_id(String nick_id) {
        this.nick_id = nick_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public boolean isPlayAnimation() {
        return playAnimation;
    }

    public void setPlayAnimation(boolean playAnimation) {
        this.playAnimation = playAnimation;
    }

    public String getResultImageUrl() {
        return resultImageUrl;
    }

    public void setResultImageUrl(String resultImageUrl) {
        this.resultImageUrl = resultImageUrl;
    }

    public boolean isHeaderUser() {
        return isHeaderUser;
    }

    public void setIsheaderUser(boolean isHeaderUser) {
        this.isHeaderUser = isHeaderUser;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isApproveUser() {
        return approveUser;
    }

    public void setApproveUser(boolean approveUser) {
        this.approveUser = approveUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its fields first, and the Parcel constructor calls super(in)
        // first. After that, the eleven fields here follow in one sequence that both methods must
        // keep identical.
        super.writeToParcel(dest, flags);
        dest.writeString(this.sign);
        dest.writeString(this.birthday);
        dest.writeString(this.nick_id);
        dest.writeInt(this.type);
        // Each boolean is written as a byte, 1 or 0, and read back as != 0.
        dest.writeByte(this.speaking ? (byte) 1 : (byte) 0);
        dest.writeString(this.animationUrl);
        dest.writeByte(this.playAnimation ? (byte) 1 : (byte) 0);
        dest.writeString(this.resultImageUrl);
        dest.writeByte(this.isHeaderUser ? (byte) 1 : (byte) 0);
        dest.writeString(this.header);
        dest.writeByte(this.approveUser ? (byte) 1 : (byte) 0);
    }

    protected RoomUser(Parcel in) {
        super(in);
        this.sign = in.readString();
        this.birthday = in.readString();
        this.nick_id = in.readString();
        this.type = in.readInt();
        this.speaking = in.readByte() != 0;
        this.animationUrl = in.readString();
        this.playAnimation = in.readByte() != 0;
        this.resultImageUrl = in.readString();
        this.isHeaderUser = in.readByte() != 0;
        this.header = in.readString();
        this.approveUser = in.readByte() != 0;
    }

    public static final Creator<RoomUser> CREATOR = new Creator<RoomUser>() {
        @Override
        public RoomUser createFromParcel(Parcel source) {
            return new RoomUser(source);
        }

        @Override
        public RoomUser[] newArray(int size) {
            return new RoomUser[size];
        }
    };
}
