/*
 * Empty marker; receivers must look up any ads data themselves.
 */
package vchat.common.event;

public class GotAdsEvent {
}
