/*
 * Empty marker; any receiver must fetch whatever counts it needs itself.
 */
package vchat.common.event;

public class ConversationListUnreadCountEvent {
}
