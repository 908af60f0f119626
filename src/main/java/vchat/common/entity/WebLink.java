package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A link card a voice room posts into its chat a while after the user enters: title, text,
 * picture, the page it opens, and the delay in seconds.
 */
public class WebLink {
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("link_url")
    private String linkUrl;
    @SerializedName("delay_time")
    private int delayTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getDelayTime() {
        return delayTime;
    }
}
