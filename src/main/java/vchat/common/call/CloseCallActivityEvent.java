package vchat.common.call;

/**
 * Posted on the EventBus when the call screen should close (hang-up received, busy reply).
 */
public class CloseCallActivityEvent {
}
