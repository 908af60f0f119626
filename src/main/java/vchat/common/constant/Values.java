package vchat.common.constant;

/**
 * Conversation types as the IM client numbers them (private 1, group 3, system 6), under the
 * names the screens and senders use.
 */
public class Values {
    public static final int PRIVATE = 1;
    public static final int SINGLE_CHAT = 1;
    public static final int CONVERSATION_TYPE = 1;
    public static final int CONVERSATION_PRIVATE = 1;
    public static final int CONVERSATION_TYPE_PRIVATE = 1;
    public static final int MESSAGE_TYPE = 1;
    public static final int DEFAULT_SEND_SCENE = 1;

    public static final int CHAT_TYPE_GROUP = 3;
    public static final int CONVERSATION_GROUP = 3;
    public static final int CONVERSATION_TYPE_GROUP = 3;

    public static final int CONVERSATION_SYSTEM = 6;
    public static final int CONVERSATION_TYPE_SYSTEM = 6;
}
