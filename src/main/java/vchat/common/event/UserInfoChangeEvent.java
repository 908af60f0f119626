/*
 * No fields here; receivers learn only that this type was posted.
 */
package vchat.common.event;

public class UserInfoChangeEvent {
}
