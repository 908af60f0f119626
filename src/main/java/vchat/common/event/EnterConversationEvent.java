/*
 * Declares no fields or methods, so an instance can signal only by its type.
 */
package vchat.common.event;

public class EnterConversationEvent {

}
