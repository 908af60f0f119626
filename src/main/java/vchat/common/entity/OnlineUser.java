/*
 * Represents a user in an online list. It extends UserBase with a sign, a birthday string, a nick
 * id, a diamond string, a type and an online flag, and it derives age and birthday time from the
 * birthday text. loadBirthday parses the birthday as dd/MM/yyyy in the US locale; afterJsonBind
 * and every getAge call run it again, so the age tracks the current date. fromUser and toUser
 * convert to and from User. Parceling writes UserBase's fields first through super, then the
 * fields declared here.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vchat.common.R;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;

public class OnlineUser extends UserBase implements Parcelable {

    /**
     * One static instance shared by all OnlineUser objects; "25/12/1990" parses to 25 December
     * 1990 at local midnight.
     */
    private static final DateFormat DATA_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    /**
     * Default sign text, read from resources on first use and kept for the life of the process.
     */
    private static String def = null;

    private int age;
    /**
     * Gson reads the JSON key "profile" into sign; the other annotated fields use keys equal to
     * their names.
     */
    @SerializedName("profile")
    private String sign;
    private long birthdayTime;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("nick_id")
    private String nick_id;
    @SerializedName("diamond")
    private String diamond;
    @SerializedName("type")
    private int type;

    private boolean isOnline;

    /**
     * Sets only the listed fields. Telephone, diamond, type and online stay at their defaults, and
     * age and birthdayTime stay 0 until loadBirthday runs.
     */
    public OnlineUser(String sign, String birthday, long userId, String globalId, String ryId, int relation, String nickname, String avatar, int sex, String remark, String remarked, int vip, long updateTime, String nickId) {
        setSign(sign);
        setBirthday(birthday);
        setUserId(userId);
        setGlobalId(globalId);
        setRyId(ryId);
        setRelation(relation);
        setNickname(nickname);
        setAvatar(avatar);
        setSex(sex);
        setRemark(remark);
        setRemarked(remarked);
        setVip(vip);
        setUpdateTime(updateTime);
        setNick_id(nickId);
    }

    /**
     * Copies only the fields this constructor accepts, so anything else the User holds, such as
     * telephone or status, is not carried over.
     */
    public static OnlineUser fromUser(User user) {
        return new OnlineUser(
                        user.getSign(),
                        user.getBirthday(),
                        user.getUserId(),
                        user.getGlobalId(),
                        user.getRyId(),
                        user.getRelation(),
                        user.getNickname(),
                        user.getAvatar(),
                        user.getSex(),
                        user.getRemark(),
                        user.getRemarked(),
                        user.getVip(),
                        user.getUpdateTime(),
                        user.getNick_id());
    }

    private static String getDefaultSign() {
        if (def == null) {
            def = KlCore.getContext().getString(R.string.default_sign);
        }
        return def;
    }

    /**
     * A null or empty birthday leaves age and birthdayTime unchanged. A parse failure is logged
     * and also leaves the fields as they were.
     */
    private void loadBirthday() {
        if (!TextUtils.isEmpty(birthday)) {
            try {
                birthdayTime = DATA_FORMAT.parse(birthday).getTime();
                age = parseAge(new Date(birthdayTime));
            } catch (Exception e) {
                LogUtil.logError("devtag", "[catch]", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts whole years by taking the year difference and subtracting one if today's month and
     * day come before the birthday's. Example: today 10/03/2024 and birthday 15/06/1990 give 34,
     * then 33 because March comes before June. Months are 0-based in Calendar, but both sides use
     * the same scale.
     */
    private static Integer parseAge(Date birthday) {
        int y1, m1, d1;
        int y2, m2, d2;
        Calendar calendar = Calendar.getInstance();
        long currentTimeMillis = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTimeMillis);
        // A birthday later than now yields null.
        if (calendar.getTime().before(birthday)) {
            return null;
        }
        y1 = calendar.get(Calendar.YEAR);
        m1 = calendar.get(Calendar.MONTH);
        d1 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(birthday);
        y2 = calendar.get(Calendar.YEAR);
        m2 = calendar.get(Calendar.MONTH);
        d2 = calendar.get(Calendar.DAY_OF_MONTH);
        int age = y1 - y2;
        if ((m1 < m2) || (m1 == m2 && d1 < d2)) {
            age--;
        }
        // Less than one full year yields null instead of 0.
        if (age == 0) {
            return null;
        }
        return age;
    }

    public void afterJsonBind() {
        loadBirthday();
    }

    /**
     * Reparses the birthday on every call, so a value set through setAge is replaced whenever a
     * birthday is present and parses.
     */
    public int getAge() {
        loadBirthday();
        return age;
    }

    public long getBirthdayTime() {
        return birthdayTime;
    }

    public String getDiamond() {
        return diamond;
    }

    public String getNick_id() {
        return nick_id;
    }

    public String getSign() {
        return sign;
    }

    /**
     * A null or empty sign falls back to the resource default.
     */
    public String getSignOrDefault() {
        if (TextUtils.isEmpty(sign)) {
            return getDefaultSign();
        }
        return sign;
    }

    public int getType() {
        return type;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public void setNick_id(String nick_id) {
        this.nick_id = nick_id;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // UserBase's fields come first; the Parcel constructor calls super(in) first to read them
        // back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.sign);
        // An age of 0 is written as a single 0 byte with no int. Any other age is written as 1
        // followed by the int, and the reader checks that flag before reading an int.
        if (this.age == 0) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.age);
        }
        // birthdayTime is not parceled, so a rebuilt object holds 0 there until loadBirthday runs.
        dest.writeString(this.birthday);
        dest.writeString(this.nick_id);
        dest.writeString(this.diamond);
        dest.writeInt(this.type);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
    }

    public OnlineUser() {
    }

    protected OnlineUser(Parcel in) {
        super(in);
        this.sign = in.readString();
        // Mirrors the flag byte written by writeToParcel: 0 means no int follows.
        if (in.readByte() == 0) {
            this.age = 0;
        } else {
            this.age = in.readInt();
        }
        this.birthday = in.readString();
        this.nick_id = in.readString();
        this.diamond = in.readString();
        this.type = in.readInt();
        this.isOnline = in.readByte() != 0;
    }

    public static final Parcelable.Creator<OnlineUser> CREATOR = new Parcelable.Creator<OnlineUser>() {
        @Override
        public OnlineUser createFromParcel(Parcel source) {
            return new OnlineUser(source);
        }

        @Override
        public OnlineUser[] newArray(int size) {
            return new OnlineUser[size];
        }
    };

    /**
     * Arguments follow User's constructor order. Status is 0, language is empty, backgrounds,
     * switches, privacy and chat tags are null and block is 0; birthday, sign and nick_id come
     * from this object's own fields.
     */
    public User toUser() {
       return new User(getUserId(), getGlobalId(), getRyId(), getRelation(),getNickname(),getAvatar(),
                getTelephone(), getSex(), getRemark(), getRemarked(), getUpdateTime(), 0,
                birthday, "", sign, null, nick_id,
                null, 0, null, null, getVip());
    }

}
