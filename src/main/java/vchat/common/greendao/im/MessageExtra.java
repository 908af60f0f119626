package vchat.common.greendao.im;

import com.google.gson.annotations.SerializedName;

import vchat.common.greendao.im.base.MessageJson;

/**
 * What the app keeps beside a message in the IM store (as JSON in the message's extra): a type,
 * a translation of the text, and for a gif being prepared the details its handler needs.
 */
public class MessageExtra {

    @SerializedName("type")
    private int type;

    @SerializedName("content")
    private String content;

    @SerializedName("translate_content")
    private String translateContent;

    /** 1 translated, 2 failed. */
    @SerializedName("translate_status")
    private int translateStatus;

    @SerializedName("gif_info")
    private PreHandlerGifInfo preGifInfo;

    public MessageExtra(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getTranslateContent() {
        return translateContent;
    }

    public void setTranslateContent(String translateContent) {
        this.translateContent = translateContent;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        this.translateStatus = translateStatus;
    }

    public PreHandlerGifInfo getPreGifInfo() {
        return preGifInfo;
    }

    /**
     * The JSON kept in the IM store.
     */
    @Override
    public String toString() {
        return MessageJson.toJson(this);
    }

    /**
     * Where a gif's video is fetched (downloadUrl), the text picture put over it (textPath) at x, y
     * with weight, and the size of the video.
     */
    public static class PreHandlerGifInfo {

        @SerializedName("download_url")
        public String downloadUrl;

        @SerializedName("text_path")
        public String textPath;

        @SerializedName("mp4_width")
        public int mp4width;

        @SerializedName("mp4_height")
        public int mp4height;

        @SerializedName("x")
        public float x;

        @SerializedName("y")
        public float y;

        @SerializedName("weight")
        public float weight;

        public static MessageExtra obtain(String downloadUrl) {
            PreHandlerGifInfo info = new PreHandlerGifInfo();
            info.downloadUrl = downloadUrl;
            return wrap(info);
        }

        public static MessageExtra obtain(String downloadUrl, String textPath, int mp4width, int mp4height, float x, float y, float weight) {
            PreHandlerGifInfo info = new PreHandlerGifInfo();
            info.downloadUrl = downloadUrl;
            info.textPath = textPath;
            info.mp4width = mp4width;
            info.mp4height = mp4height;
            info.x = x;
            info.y = y;
            info.weight = weight;
            return wrap(info);
        }

        public static MessageExtra obtain(int mp4width, int mp4height) {
            PreHandlerGifInfo info = new PreHandlerGifInfo();
            info.mp4width = mp4width;
            info.mp4height = mp4height;
            return wrap(info);
        }

        private static MessageExtra wrap(PreHandlerGifInfo info) {
            MessageExtra extra = new MessageExtra(0, "");
            extra.preGifInfo = info;
            return extra;
        }
    }
}
