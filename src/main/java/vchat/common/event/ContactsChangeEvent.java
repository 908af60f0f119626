/*
 * Empty signal object: its type alone tells receivers what happened.
 */
package vchat.common.event;

public class ContactsChangeEvent {
}
