package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data of /matche/group/groupApi/getRecommendGroups: the groups recommended to the user, the
 * card that announces them (hidden a while after it was clicked), and interest tags to offer when
 * there are no groups. Kept as JSON in the user's preferences.
 */
public class RecommendGroupResponse {
    @SerializedName("card_info")
    public CardInfo card_info;
    @SerializedName("groups")
    public List<RecommendGroup> groups;
    @SerializedName("tags")
    public List<TagLabel> tags;

    public static class CardInfo {
        /**
         * Seconds after a click on the card until it is hidden.
         */
        @SerializedName("disappear_time_after_click")
        public long disappear_time_after_click;
    }
}
