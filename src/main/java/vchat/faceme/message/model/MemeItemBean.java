/*
 * Gson-mapped page of meme tools returned by the GIF and sticker endpoints. It carries paging
 * fields and media details for each item.
 */
package vchat.faceme.message.model;

import com.google.gson.annotations.SerializedName;
import com.brinotia.deercommon.bean.base.BaseResponse;

import java.util.List;

public class MemeItemBean extends BaseResponse{
    /**
     * Kept as an int, not a boolean; the code shown gives no meaning to its values.
     */
    @SerializedName("has_next_page")
    public int hasNextPage;
    @SerializedName("page")
    public int page;
    @SerializedName("tools")
    public List<Tool> tools;

    /**
     * Each tool has its own width and height, plus separate dimensions for the mp4 rendition.
     * display_size is kept as text.
     */
    public class Tool {
        @SerializedName("display_size")
        public String displaySize;
        @SerializedName("height")
        public int height;
        @SerializedName("id")
        public int id;
        @SerializedName("mp4")
        public String mp4;
        @SerializedName("mp4_height")
        public int mp4Height;
        @SerializedName("mp4_width")
        public int mp4Width;
        @SerializedName("sticker")
        public String sticker;
        @SerializedName("type")
        public int type;
        @SerializedName("width")
        public int width;
    }
}
