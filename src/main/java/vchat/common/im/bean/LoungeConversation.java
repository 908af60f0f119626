package vchat.common.im.bean;

/**
 * The entry that opens the lounge box of conversations with strangers.
 */
public class LoungeConversation extends DisplayConversation {
}
