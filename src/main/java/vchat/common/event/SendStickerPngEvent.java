/*
 * Carries a sticker's id, name, file path, width, height and display size for sending, each
 * through a plain setter and getter.
 */
package vchat.common.event;

public class SendStickerPngEvent {
    int stickerId;
    String stickerName;
    String stickerPath;
    int stickerWidth;
    int stickerHeight;
    /**
     * Has no setter and starts at 0, so isStickerReady returns false unless code in the same
     * package assigns the field directly.
     */
    int stickerReady=0;
    String displaySize;

    public void setDisplaySize(String displaySize) {
        this.displaySize = displaySize;
    }

    public String getDisplaySize() {
        return displaySize;
    }

    public void setStickerHeight(int stickerHeight) {
        this.stickerHeight = stickerHeight;
    }

    public void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
    }

    public void setStickerWidth(int stickerWidth) {
        this.stickerWidth = stickerWidth;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public int getStickerWidth() {
        return stickerWidth;
    }

    public boolean isStickerReady() {
        // Any nonzero value counts as ready: 1 or -1 give true, and only 0 gives false.
        return stickerReady==0?false:true;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public int getStickerHeight() {
        return stickerHeight;
    }

    public int getStickerId() {
        return stickerId;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

}
