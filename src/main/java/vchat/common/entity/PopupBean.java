package vchat.common.entity;

/**
 * An entry of a room popup list: an image (URL, else a resource) and a text.
 */
public class PopupBean {
    private String imageUrl;
    private int imgRes;
    private String text;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
