/*
 * Fieldless event; receivers respond only to its type arriving.
 */
package vchat.common.event;

public class InVoiceRoomHintEvent {
}
