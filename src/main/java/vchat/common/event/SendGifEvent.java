/*
 * Forwards every accessor to a GifMessageBean that it creates in its constructor, so the event
 * reads and writes that bean's fields instead of keeping its own. Height, width, type, position,
 * weight, display size and the mp4, origin, thumbnail and text bitmap paths can be both set and
 * read here. The gif id can only be set, while size, sticker id and duration can only be read.
 */
package vchat.common.event;

import vchat.common.im.bean.GifMessageBean;

public class SendGifEvent{

    GifMessageBean gifBean;

    public SendGifEvent() {
        // The bean is created once here and never replaced, so each getter returns whatever the
        // bean holds until the matching setter runs.
        gifBean = new GifMessageBean();
    }

    public void setHeight(int height) {
        gifBean.setHeight(height);
    }

    public void setGifId(int gifId) {
        gifBean.setId(gifId);
    }
    public void setOriginGif(String originGif) {
        gifBean.setOriginGif(originGif);
    }
    public String getMp4Path() {
        return gifBean.getMp4Path();
    }
    public String getOriginGif() {
        return gifBean.getOriginGif();
    }
    public int getSize() {
        return gifBean.getSize();
    }
    /**
     * getSize, getStickerId and getDuration have no setters in this class, so they report only
     * what the bean held from construction.
     */
    public int getStickerId() {
        return gifBean.getStickerId();
    }
    public String getTextBitmapFile() {
        return gifBean.getTextBitmapFile();
    }
    public String getThumbnail() {
        return gifBean.getThumbnail();
    }
    public int getType() {
        return gifBean.getType();
    }
    public float getWeight() {
        return gifBean.getWeight();
    }
    public int getWidth() {
        return gifBean.getWidth();
    }
    public float getX() {
        return gifBean.getX();
    }
    public float getY() {
        return gifBean.getY();
    }
    public void setDisplaySize(String size) {
        gifBean.setDisplay_size(size);
    }
    public void setMp4Path(String mp4Path){
        gifBean.setMp4Path(mp4Path);
    }
    public int getHeight() {
        return gifBean.getHeight();
    }
    public void setWidth(int width) {
        gifBean.setWidth(width);
    }
    public void setThumbnail(String thumbNail){
        gifBean.setThumbnail(thumbNail);
    }
    public String getDisplaySize() {
        return gifBean.getDisplay_size();
    }
    public int getDuration() {
        return gifBean.getDuration();
    }
    public void setType(int type) {
        gifBean.setType(type);
    }
    public void setTextBitmapFile(String file) {
        gifBean.setTextBitmapFile(file);
    }
    public void setWeight(float weight) {
        gifBean.setWeight(weight);
    }
    public void setX(float x) {
        gifBean.setX(x);
    }
    public void setY(float y) {
        gifBean.setY(y);
    }
}
