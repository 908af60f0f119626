/*
 * greenDAO entity for STICKER_HISTORY with the same eight columns as StickerDbFavorite, except
 * that send_time stands in for add_time. Each field maps to the column its @Property names. The
 * media url is the primary key, so repeated sends of one url share a single row.
 */
package vchat.common.greendao.emotion;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * A sticker sent by the user, kept once per media url with the last send time.
 */
@Entity(nameInDb = "STICKER_HISTORY")
public class StickerDbHistory {

    /**
     * Not unique: different urls may carry the same sticker id.
     */
    @Property(nameInDb = "sticker_id")
    private int stickerId;

    @Id
    @Property(nameInDb = "media_url")
    private String mediaUrl;

    @Property(nameInDb = "type")
    private int type;

    @Property(nameInDb = "width")
    private int width;

    @Property(nameInDb = "height")
    private int height;

    /**
     * thumbnail and tag are nullable text, as is every String field here.
     */
    @Property(nameInDb = "thumbnail")
    private String thumbnail;

    @Property(nameInDb = "tag")
    private String tag;

    /**
     * Only one send time fits in each url's row, so each write for a url leaves only its own time.
     */
    @Property(nameInDb = "send_time")
    private long sendTime;


    /**
     * Eight arguments in field order; mediaUrl is second and sendTime is last.
     */
    public StickerDbHistory(int stickerId, String mediaUrl, int type, int width, int height, String thumbnail, String tag, long sendTime) {
        this.stickerId = stickerId;
        this.mediaUrl = mediaUrl;
        this.type = type;
        this.width = width;
        this.height = height;
        this.thumbnail = thumbnail;
        this.tag = tag;
        this.sendTime = sendTime;
    }

    public StickerDbHistory() {
    }

    public int getStickerId() {
        return this.stickerId;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

}
