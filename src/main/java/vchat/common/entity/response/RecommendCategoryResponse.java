package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vchat.common.entity.RecommendCategory;

/**
 * Data of /matche/common/commonApi/recommendTags: the tabs of the recommend page.
 */
public class RecommendCategoryResponse {
    @SerializedName("list")
    private ArrayList<RecommendCategory> list;

    public ArrayList<RecommendCategory> getList() {
        return list;
    }
}
