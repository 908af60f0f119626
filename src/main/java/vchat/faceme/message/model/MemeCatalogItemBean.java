/*
 * Gson-mapped response holding sticker categories and a sticker page.
 */
package vchat.faceme.message.model;

import com.google.gson.annotations.SerializedName;
import com.brinotia.deercommon.bean.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class MemeCatalogItemBean extends BaseResponse {
    /**
     * Initialised empty, so it stays non-null when the JSON omits cate_list.
     */
    @SerializedName("cate_list")
    public List<Catalog> cateList = new ArrayList<>();
    @SerializedName("sticker")
    public MemeItemBean sticker;

    public class Catalog {
        @SerializedName("icon")
        public String icon;
        @SerializedName("icon_selected")
        public String iconSelected;
        @SerializedName("id")
        public int id;
        /**
         * Has no SerializedName, so it keeps client-side selection state and starts false.
         */
        public boolean selected;
    }
}
