/*
 * Carries one seat index, 0 until setSeatIndex is called.
 */
package vchat.common.event;

public class RoomSeatSpeakerEvent {
    int seatIndex;//实际要显示的 index

    public void setSeatIndex(int seatIndex) {
        this.seatIndex = seatIndex;
    }

    public int getSeatIndex() {
        return seatIndex;
    }
}
