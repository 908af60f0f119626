package vchat.common.event;

/**
 * The IM connection changed: status 2 connected, 1 disconnected.
 */
public class ImServiceConnectChangeEvent {

    public int status;
}
