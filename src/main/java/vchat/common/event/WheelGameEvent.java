/*
 * No state at all; receivers act on the event type alone.
 */
package vchat.common.event;

public class WheelGameEvent {
}
