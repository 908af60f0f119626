/*
 * Extends UserBase with profile data bound from JSON, such as birthday, region, languages,
 * interests, chat tags and call cost. It derives birthdayTime and age from the birthday string.
 * Static state keeps a built-in assistant user, indexed by user id and by ryId, alongside a User
 * for the signed-in account that is rebuilt from UserManager on each request. The lookup helpers
 * check the signed-in account first and then the static caches. Class loading builds the assistant
 * through KlCore.getContext(), so the application context must already be available.
 */
package vchat.common.greendao.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import vchat.common.R;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;

public class User extends UserBase {


    @SerializedName("diamond")
    private int diamond = 0;//钻石


    @SerializedName("telephone")
    private String telephone;
    @SerializedName("region")
    public int region;//地区
    @SerializedName("birthday")
    private String birthday;//生日
    @SerializedName("country_code")
    private String country_code;//国家
    @SerializedName("profile")
    private String sign;//个性签名
    @SerializedName("background")
    private UserBg[] background_img;
    @SerializedName("nick_id")
    private String nick_id;
    /**
     * Milliseconds since the epoch, derived from birthday; it stays 0 when the birthday is empty
     * or fails to parse.
     */
    private long birthdayTime;
    /**
     * Whole years derived from birthday; null when the birthday is absent, unparsable, in the
     * future, or less than a year ago.
     */
    private Integer age;
    @SerializedName("user_interests")
    private Integer[] interests;
    @SerializedName("chat_tags")

    private UserChatTag[] userChatTags;

    /**
     * Set only by JSON binding or setCallCost; the constructor leaves it at 0.
     */
    @SerializedName("video_charge_num")
    private int callCost;

    public int getCallCost() {
        return callCost;
    }

    public void setCallCost(int callCost) {
        this.callCost = callCost;
    }


    @SerializedName("multilingual")
    public int[] multilingual;
    @SerializedName("nation")
    public int nation;//国籍


    /**
     * The built-in assistant has user id 10086, ryId "10086" and nick id "10086", relation 3, a
     * localized nickname and an empty birthday, so it has no age.
     */
    private static User sHelper = new User(10086, "",
            "10086", 3, KlCore.getContext().getString(R.string.assistant),
            "https://cache.app.example/img/mi.png", "", 0,
            "", "", System.currentTimeMillis(), -1,
            "", "", "",
            new UserBg[]{},
            "10086",
            null, 0, null, null, 0);

    /**
     * Both maps hold only the assistant, filled once in the static block; the signed-in user is
     * never stored in them.
     */
    private static Map<Long, User> uidCache = new HashMap<>();
    private static Map<String, User> ryidCache = new HashMap<>();

    static {
        uidCache.put(sHelper.getUserId(), sHelper);
        ryidCache.put(sHelper.getRyId(), sHelper);
    }


    /**
     * diamond and callCost are not parameters, so a User built here has both at 0.
     */
    public User(long userId, String globalId, String ryId, int relation, String nickname, String avatar, String telephone, int sex, String remark, String alias, long updateTime,
                int region, String birthday, String country_code, String sign, UserBg[] background_img, String nick_id, int[] multilingual, int nation, Integer[] interestArr, UserChatTag[] userChatTags, int isVip) {
        super(userId, globalId, ryId, relation, nickname, avatar, sex, remark,alias,isVip, updateTime);
        this.region = region;
        this.birthday = birthday;
        this.country_code = country_code;
        this.sign = sign;
        this.background_img = background_img;
        this.nick_id = nick_id;
        this.telephone = telephone;
        this.nation = nation;
        this.multilingual = multilingual;
        this.interests = interestArr;
        this.userChatTags = userChatTags;
        // Runs after the birthday field is set, because it derives birthdayTime and age from it.
        loadBirthday();
    }

    /**
     * Expects day/month/year, such as "25/12/1990", parsed with the US locale; other layouts throw
     * and are logged in loadBirthday.
     */
    private static final DateFormat DATA_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    /**
     * A parse failure is only logged, leaving birthdayTime and age at their earlier values.
     */
    private void loadBirthday() {
        if (!TextUtils.isEmpty(birthday)) {
            try {
                birthdayTime = DATA_FORMAT.parse(birthday).getTime();
                Date birthday = new Date(birthdayTime);
                age = parseAge(birthday);
            } catch (Exception e) {
                LogUtil.e("tester", "[catch]", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts whole years between the birthday and now, taking one off when this year's birthday is
     * still ahead. Example: on 10 March 2024 with a birthday of 1 May 2000, the difference is 24
     * years, March is before May, so the result is 23.
     */
    private static Integer parseAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        if(now.getTime().before(birthday)){
            return null;
        } else {
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            now.setTime(birthday);
            int yearBirthday = now.get(Calendar.YEAR);
            int monthBirthday = now.get(Calendar.MONTH);
            int dayBirthday = now.get(Calendar.DAY_OF_MONTH);
            int age = year - yearBirthday;
            // Months are compared first. Only in the birthday month does the day of the month
            // decide whether to subtract a year.
            if (month <= monthBirthday) {
                if (month == monthBirthday) {
                    if (day < dayBirthday) {
                        age--;
                    }
                } else {
                    age--;
                }
            }
            // An age of 0 is reported as null, the same as an unknown age.
            if (age == 0) {
                return null;
            } else {
                return age;
            }
        }
    }

    public long getBirthdayTime() {
        return birthdayTime;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public UserBg[] getBackground_img() {
        return background_img;
    }

    public String getSign() {
        return sign;
    }

    public String getCountry_code() {
        return country_code;
    }

    public int getRegion() {
        return region;
    }

    public Integer[] getInterests() {
        return interests;
    }

    public String getNick_id() {
        return nick_id;
    }

    @Override
    public String getTelephone() {
        return telephone;
    }


    public UserChatTag[] getUserChatTags() {
        return userChatTags;
    }

    //获取钻石
    public int getDiamond() {
        return diamond;
    }

    /**
     * Recomputes birthdayTime and age from the bound birthday string, since JSON binding sets
     * fields without going through the constructor.
     */
    public void afterJsonBind() {
        loadBirthday();
    }

    private static String def = null;

    public String getSignOrDefault() {
        if (TextUtils.isEmpty(sign)) {
            return getDefaultSign();
        }
        return sign;
    }

    /**
     * The string resource is read once, on the first call, and reused after that.
     */
    private static String getDefaultSign() {
        if (def == null) {
            def = KlCore.getContext().getString(R.string.default_sign);
        }
        return def;
    }

    /**
     * Each call builds a new User from UserManager's current user info with relation 3. The
     * multilingual array is copied so that changes to the copy do not reach the stored info, and
     * diamond and callCost stay 0.
     */
    public static User createOwner() {
        UserInfo userManager = UserManager.getInstance().getUserInfo();

        return new User(userManager.userId,
                "",
                userManager.ryId,
                3,
                userManager.nickname,
                userManager.avatar,
                userManager.telephone,
                userManager.sex,
                "",
                "",
                userManager.getTime(),
                userManager.region,
                userManager.birthday,
                userManager.countryCode,
                userManager.profile,
                userManager.background_img,
                userManager.nickId,
                userManager.multilingual != null ? Arrays.copyOf(userManager.multilingual, userManager.multilingual.length) : null,
                userManager.nation,
                userManager.userInterests,
                userManager.userChatTags, userManager.is_vip);
    }

    /**
     * Returns a new map seeded from the static cache, so callers may change it freely. The
     * signed-in user is added only when its id is non-zero, which excludes an account that is not
     * signed in.
     */
    public static Map<Long, User> createSystemUsersCache() {
        Map<Long, User> map = new HashMap<>();
        map.putAll(uidCache);
        User owner = User.createOwner();
        if (owner.getUserId() != 0) {
            map.put(owner.getUserId(), owner);
        }
        return map;
    }

    /**
     * Keyed by ryId instead of user id, with the same rule that an owner with id 0 is left out.
     */
    public static Map<String, User> createRongyunSystemUsersCache() {
        Map<String, User> map = new HashMap<>();
        map.putAll(ryidCache);
        User owner = User.createOwner();
        if (owner.getUserId() != 0) {
            map.put(owner.getRyId(), owner);
        }
        return map;
    }

    public static User getHelper() {
        return sHelper;
    }

    @Nullable
    public static User getSystemUserByUid(long uid) {
        // The signed-in user wins over the cache and is rebuilt on every call. An id that is
        // neither the owner's nor the assistant's returns null.
        if (uid == UserManager.getInstance().getUserInfo().userId) {
            return createOwner();
        }

        return uidCache.get(uid);
    }

    @Nullable
    public static User getSystemUserByRyId(String ryId) {
        // ryId must be non-null, because equals is called on it. A match returns a fresh owner
        // object.
        if (ryId.equals(UserManager.getInstance().getUserInfo().ryId)) {
            return createOwner();
        }

        return ryidCache.get(ryId);
    }


    // 合并同一个用户的基础信息
    public void setUserBase(UserBase temp) {
        // Copies only the UserBase fields from a record with the same id and leaves the profile
        // fields of this subclass untouched. A different id throws a RuntimeException.
        if (temp.getUserId() == this.getUserId()) {
            this.setUserId(temp.getUserId());
            this.setGlobalId(temp.getGlobalId());
            this.setRyId(temp.getRyId());
            this.setRelation(temp.getRelation());
            this.setNickname(temp.getNickname());
            this.setAvatar(temp.getAvatar());
            this.setSex(temp.getSex());
            this.setUpdateTime(temp.getUpdateTime());
            this.setRemark(temp.getRemark());
            this.setRemarked(temp.getRemarked());
        } else {
            throw new RuntimeException("不是同一个人，不能合并");
        }
    }
}
