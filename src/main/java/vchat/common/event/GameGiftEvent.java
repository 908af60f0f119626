/*
 * Carries one integer gift id, 0 until setGiftId is called.
 */
package vchat.common.event;

public class GameGiftEvent {
    private int giftId;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }
}
