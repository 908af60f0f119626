/*
 * Has no fields; only the arrival of this type carries meaning.
 */
package vchat.common.event;

public class CheckSchemeEvent {
}
