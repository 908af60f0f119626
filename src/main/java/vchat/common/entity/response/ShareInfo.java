package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The share texts of the app: those offered on the user's own page and those used to invite a
 * contact, each for a share line (lineId, lineName).
 */
public class ShareInfo {
    @SerializedName("list")
    public List<BaseShare> list;
    @SerializedName("contact_list")
    public List<BaseShare> contactList;

    public static class BaseShare {
        @SerializedName("line_id")
        public int lineId;
        @SerializedName("line_name")
        public String lineName;
        @SerializedName("title")
        public String title;
        @SerializedName("desc")
        public String desc;
        @SerializedName("link")
        public String link;
        @SerializedName("image")
        public String image;
    }
}
