/*
 * Has no fields; subscribers match on the class and nothing more.
 */
package vchat.common.event;

public class RoomSeatUpdateEvent {
}
