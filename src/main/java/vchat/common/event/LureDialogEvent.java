/*
 * Empty marker object: nothing to read, only its type counts.
 */
package vchat.common.event;

public class LureDialogEvent {
}
