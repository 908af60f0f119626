/*
 * Empty object whose type alone is the message to listeners.
 */
package vchat.common.event;

public class GameCenterAdEndEvent {
}
