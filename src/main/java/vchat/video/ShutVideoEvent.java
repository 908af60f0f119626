package vchat.video;

/**
 * Posted when the legacy call screen closes: the call's channel and whether it was connected.
 */
public class ShutVideoEvent {

    public final String channelId;
    public final boolean connected;

    public ShutVideoEvent(String channelId, boolean connected) {
        this.channelId = channelId;
        this.connected = connected;
    }
}
