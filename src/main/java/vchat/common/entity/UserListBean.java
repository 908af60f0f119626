package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vchat.common.greendao.user.UserBase;

/**
 * Data of /matche/user/userApi/GetVideoMatchRecord: the users met in past video dates.
 */
public class UserListBean {
    @SerializedName("list")
    private List<MatchUser> list;

    public List<MatchUser> getList() {
        return list;
    }

    public static class MatchUser extends UserBase {
    }
}
