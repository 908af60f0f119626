/*
 * No fields to read; receivers respond to the type being sent.
 */
package vchat.common.event;

public class ContactsUserChangeEvent {
}
