package vchat.common.im.bean;

/**
 * What happened to the voice room the user is in.
 */
public enum RoomOperation {
    CLOSE_ROOM
}
