/*
 * Carries one flag telling whether a gift was sent; it starts false.
 */
package vchat.common.event;

public class RoomSendGiftEvent {
    boolean giftSent = false;

    public void setGiftSent(boolean giftSent) {
        this.giftSent = giftSent;
    }

    public boolean isGiftSent() {
        return giftSent;
    }
}
