/*
 * No payload at all; receivers respond to the type alone.
 */
package vchat.common.event;

public class MatchVideoHangupEvent {
}
