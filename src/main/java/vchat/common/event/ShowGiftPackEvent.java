/*
 * Field-free event; the class itself is the entire message sent.
 */
package vchat.common.event;

public class ShowGiftPackEvent {
}
