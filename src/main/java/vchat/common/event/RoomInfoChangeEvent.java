/*
 * An empty event class: only its type tells receivers anything.
 */
package vchat.common.event;

public class RoomInfoChangeEvent {
}
