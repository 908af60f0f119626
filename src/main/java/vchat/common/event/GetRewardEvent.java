/*
 * No payload; receivers act on getting an instance of this type.
 */
package vchat.common.event;

public class GetRewardEvent {
}
