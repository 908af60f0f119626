/*
 * Stand-in for the RongCloud IM client's message record (io.rong.imlib.model.Message): one message
 * of a conversation with its body, sender, times and states, as the stand-in client stores it.
 */
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

/**
 * Unlike the SDK's Message, this one does not implement Parcelable and keeps only the fields shown
 * here.
 */
public class Message {

    private int messageId;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private MessageContent content;
    private String objectName;
    private long sentTime;
    private long receivedTime;
    private long readTime;
    private SentStatus sentStatus;
    private ReceivedStatus receivedStatus = new ReceivedStatus(0);
    private MessageDirection messageDirection;
    private String extra;
    private String uId;

    public Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.setContent(content);
        return message;
    }

    /** The store hands out copies, as rows read from a database would be. The body is shared. */
    Message copy() {
        Message copy = new Message();
        copy.messageId = messageId;
        copy.conversationType = conversationType;
        copy.targetId = targetId;
        copy.senderUserId = senderUserId;
        copy.content = content;
        copy.objectName = objectName;
        copy.sentTime = sentTime;
        copy.receivedTime = receivedTime;
        copy.readTime = readTime;
        copy.sentStatus = sentStatus;
        copy.receivedStatus = new ReceivedStatus(receivedStatus.getFlag());
        copy.messageDirection = messageDirection;
        copy.extra = extra;
        copy.uId = uId;
        return copy;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    /** The object name follows the body's @MessageTag. */
    public void setContent(MessageContent content) {
        this.content = content;
        if (content != null) {
            MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
            if (tag != null) {
                objectName = tag.value();
            }
        }
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** The id the backend stand-in gave the message when it was sent; null until then. */
    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    /**
     * The SDK's SentStatus also has RECEIVED, DESTROYED and CANCELED, and gives each value an int
     * code; this stub has only these four names.
     */
    public enum SentStatus {
        SENDING, FAILED, SENT, READ
    }

    public enum MessageDirection {
        SEND, RECEIVE
    }

    /** Bit flags of a received message; bit 0 is "read". */
    public static class ReceivedStatus {
        private static final int READ = 1;

        private int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

        public boolean isRead() {
            return (flag & READ) != 0;
        }

        public void setRead() {
            flag |= READ;
        }
    }
}
