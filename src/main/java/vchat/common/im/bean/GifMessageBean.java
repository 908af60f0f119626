/*
 * Plain mutable holder for one gif choice: setters store values as given with no checks. Because
 * it is Serializable, the whole object goes through Java serialization, so each field here must
 * stay serializable.
 */
package vchat.common.im.bean;

import java.io.Serializable;

/**
 * A gif picked or made in the gif panel, before it becomes a chat message: its kind (TYPE_...),
 * the video and the text picture put over it at x, y with weight.
 */
public class GifMessageBean implements Serializable {

    /**
     * The kinds stored in type; setType accepts any int, so nothing here keeps type to these four
     * values.
     */
    public static final int TYPE_STICKER_GIF = 1;
    public static final int TYPE_USER_LIKE = 2;
    public static final int TYPE_ME_GIF = 3;
    public static final int TYPE_USER_GIF = 4;

    private int id;
    private int type;
    private int stickerId;
    /**
     * width and height are plain ints kept apart from the display_size string; no code here
     * compares them or derives one from the other.
     */
    private int width;
    private int height;
    private String display_size;
    /**
     * duration and size have no setters in this class; on a new object they read 0.
     */
    private int duration;
    private int size;
    /**
     * thumbnail, mp4Path, originGif and textBitmapFile are stored as the strings given; nothing
     * checks that they are set or that a file exists.
     */
    private String thumbnail;
    private String mp4Path;
    private String originGif;
    private String textBitmapFile;
    /**
     * x, y and weight default to 0 and are stored without range checks.
     */
    private float x;
    private float y;
    private float weight;

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStickerId() {
        return stickerId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDisplay_size() {
        return display_size;
    }

    public void setDisplay_size(String display_size) {
        this.display_size = display_size;
    }

    public int getDuration() {
        return duration;
    }

    public int getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMp4Path() {
        return mp4Path;
    }

    public void setMp4Path(String mp4Path) {
        this.mp4Path = mp4Path;
    }

    public String getOriginGif() {
        return originGif;
    }

    public void setOriginGif(String originGif) {
        this.originGif = originGif;
    }

    public String getTextBitmapFile() {
        return textBitmapFile;
    }

    public void setTextBitmapFile(String textBitmapFile) {
        this.textBitmapFile = textBitmapFile;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

}
