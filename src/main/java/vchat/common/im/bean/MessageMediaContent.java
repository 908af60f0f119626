/*
 * Plain mutable holder for one picked picture or video: setters store what they are given, with no
 * checks between fields.
 */
package vchat.common.im.bean;

/**
 * A picture or video picked in the chat album, to be sent.
 */
public class MessageMediaContent {

    /**
     * Values for mediaType; setMediaType accepts any int, so nothing keeps it to these two.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VEDIO = 2;

    private int mediaType;
    private String mediaPath;
    private String thumbnail;
    /**
     * Defaults to 0; this class sets no unit for it.
     */
    private long duration;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
