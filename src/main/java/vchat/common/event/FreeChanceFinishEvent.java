/*
 * Carries nothing but its type; receivers read no state from it.
 */
package vchat.common.event;

public class FreeChanceFinishEvent {
}
