/*
 * Gson response for a phone-number lookup: @SerializedName binds lists, ry_id and telephone to
 * those JSON keys, and each ImContact pairs one telephone with its ry_id.
 */
package vchat.common.im.bean;

import com.brinotia.deercommon.bean.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The IM ids the server found for a list of phone numbers.
 */
public class ImContactsBean extends BaseResponse {

    /**
     * Null when the response JSON has no lists key.
     */
    @SerializedName("lists")
    private List<ImContact> lists;

    public List<ImContact> getLists() {
        return lists;
    }

    public static class ImContact {

        @SerializedName("ry_id")
        private String ry_id;

        @SerializedName("telephone")
        private String telephone;

        public String getRy_id() {
            return ry_id;
        }

        public String getTelephone() {
            return telephone;
        }
    }
}
