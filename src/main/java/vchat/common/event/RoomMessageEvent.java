/*
 * Wraps one RoomMessage, stored by reference through the setter and returned unchanged by the
 * getter.
 */
package vchat.common.event;

import vchat.common.im.bean.RoomMessage;

public class RoomMessageEvent {
    RoomMessage roomMessage;

    public void setRoomMessage(RoomMessage roomMessage) {
        this.roomMessage = roomMessage;
    }

    public RoomMessage getRoomMessage() {
        return roomMessage;
    }
}
