/*
 * Carries no data; listeners react just to receiving this type.
 */
package vchat.common.event;

public class CloseLoginEvent {
}
