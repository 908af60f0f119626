/*
 * An event without data, so subscribers act on its type only.
 */
package vchat.common.event;

public class VideoQuickChargeEvent {
}
