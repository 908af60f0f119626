/*
 * Gson reads the gift catalogue from the "list" key into the one field; getList returns it, or
 * null if the key is missing.
 */
package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;

/**
 * Data of /matche/common/commonApi/GetGiftTools: the gift catalogue.
 */
public class GiftToolsResponse {
    @SerializedName("list")
    private ArrayList<GiftBean> list;

    public ArrayList<GiftBean> getList() {
        return list;
    }
}
