/*
 * Carries no fields; the type alone tells receivers to act.
 */
package vchat.common.event;

public class MatchVideoEvent {
}
