package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vchat.common.entity.RecommendUser;

/**
 * Data of /matche/user/userApi/recommend: one page of users of a recommend tag.
 */
public class RecommendUserResponse {
    @SerializedName("list")
    private ArrayList<RecommendUser> list;

    public ArrayList<RecommendUser> getList() {
        return list;
    }
}
