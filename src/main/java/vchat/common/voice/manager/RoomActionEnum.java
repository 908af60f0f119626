package vchat.common.voice.manager;

/**
 * What RoomManager tells its IRoomActionListeners.
 */
public enum RoomActionEnum {
    JOINED_ROOM,
    LEAVE_ROOM
}
