/*
 * Turns an IM conversation record into the object the conversation list binds. obain copies the
 * type, target, unread count and last sender. When the record has a last message, obain rebuilds
 * an IM Message from the record's own fields and converts it with DisplayMessage.obain. The group
 * and the other user are not in the record; callers fill them later with setGroup and
 * setConversationUser, and setMessageUser hangs the sender's profile on the last message.
 */
package vchat.common.im.bean;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import vchat.common.greendao.user.UserBase;
import vchat.common.model.GroupChatInfo;

/**
 * A conversation as the conversation list shows it: the IM record with its last message, the
 * other user (private and system chats) or the group, and who sent the last message.
 */
public class DisplayConversation {

    /** The values are the IM client's conversation type values. */
    public enum DisplayConversationType {
        /**
         * Matched by getValue in of and in StrangerChatManager.insertFakeMessage, and turned back
         * into an IM type by value in DisplayMessage.transformToMessage; DisplayMessage also
         * parcels these constants by their ordinal.
         */
        PRIVATE(1), GROUP(3), SYSTEM(6);

        private final int value;

        DisplayConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * PRIVATE for a type without a counterpart here.
         */
        static DisplayConversationType of(Conversation.ConversationType type) {
            // Linear scan over the three constants; for example a record type whose getValue is 3
            // returns GROUP.
            for (DisplayConversationType displayType : values()) {
                if (displayType.value == type.getValue()) {
                    return displayType;
                }
            }
            return PRIVATE;
        }
    }

    private DisplayConversationType conversationType;
    private String targetId;
    private int unreadMessageCount;
    private String senderUserId;
    private DisplayMessage message;
    /**
     * Null after obain; in this class only setGroup fills it, as only setConversationUser fills
     * conversationUser below.
     */
    private GroupChatInfo group;
    private UserBase conversationUser;

    public static DisplayConversation obain(Conversation conversation) {
        DisplayConversation displayConversation = new DisplayConversation();
        displayConversation.conversationType = DisplayConversationType.of(conversation.getConversationType());
        displayConversation.targetId = conversation.getTargetId();
        displayConversation.unreadMessageCount = conversation.getUnreadMessageCount();
        displayConversation.senderUserId = conversation.getSenderUserId();
        // Without a last message the message field stays null, and setMessageUser then does
        // nothing.
        if (conversation.getLatestMessage() != null) {
            // The conversation holds its last message as bare content plus separate fields, so a
            // Message is assembled from them to reuse DisplayMessage.obain for the conversion.
            Message latest = new Message();
            latest.setMessageId(conversation.getLatestMessageId());
            latest.setConversationType(conversation.getConversationType());
            latest.setTargetId(conversation.getTargetId());
            latest.setSenderUserId(conversation.getSenderUserId());
            latest.setContent(conversation.getLatestMessage());
            latest.setObjectName(conversation.getObjectName());
            latest.setSentTime(conversation.getSentTime());
            latest.setReceivedTime(conversation.getReceivedTime());
            latest.setSentStatus(conversation.getSentStatus());
            if (conversation.getReceivedStatus() != null) {
                latest.setReceivedStatus(conversation.getReceivedStatus());
            }
            displayConversation.message = DisplayMessage.obain(latest);
        }
        return displayConversation;
    }

    public DisplayConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public DisplayMessage getMessage() {
        return message;
    }

    public void setMessage(DisplayMessage message) {
        this.message = message;
    }

    public GroupChatInfo getGroup() {
        return group;
    }

    public void setGroup(GroupChatInfo group) {
        this.group = group;
    }

    public UserBase getConversationUser() {
        return conversationUser;
    }

    public void setConversationUser(UserBase conversationUser) {
        this.conversationUser = conversationUser;
    }

    /**
     * The sender of the last message is shown with it.
     */
    public void setMessageUser(UserBase messageUser) {
        // Call this after any setMessage: setMessage swaps the object, and a user set here goes
        // with the old one.
        if (message != null) {
            message.setUserInfo(messageUser);
        }
    }
}
