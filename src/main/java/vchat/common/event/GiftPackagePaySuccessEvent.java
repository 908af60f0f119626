/*
 * Holds no data; the type itself is the whole signal.
 */
package vchat.common.event;

public class GiftPackagePaySuccessEvent {
}
