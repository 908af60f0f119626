/*
 * Converts IM message records to a display form and back. obain maps the record's enums by
 * constant name and the conversation type by its numeric value, copies the received status by flag
 * and parses the extra JSON into a MessageExtra; transformToMessage reverses each step. The
 * translation accessors keep their data in that MessageExtra and create one when it is missing.
 * The sender's profile and the two boolean flags are not part of the IM record, so
 * transformToMessage drops them and only the Parcelable form carries them.
 */
package vchat.common.im.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.im.MessageExtra;
import vchat.common.greendao.im.base.MessageJson;
import vchat.common.greendao.user.UserBase;

/**
 * A message as the chat screens show it: the IM record with its sender (userInfo), the app's
 * extra and the app's own states.
 */
public class DisplayMessage implements Parcelable {

    /**
     * Converted to and from the IM client's MessageDirection with valueOf on the constant name, so
     * these names must match that enum's names or valueOf throws IllegalArgumentException.
     */
    public enum DisplayMessageDirection {
        SEND, RECEIVE
    }

    /**
     * Mapped by name to and from the IM client's SentStatus with valueOf, as with the direction;
     * an IM status whose name is not one of these four makes valueOf throw
     * IllegalArgumentException.
     */
    public enum DisplaySentStatus {
        SENDING, FAILED, SENT, READ
    }

    private int messageId;
    private DisplayConversation.DisplayConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private MessageContent content;
    private String objectName;
    private long sentTime;
    private long receivedTime;
    private long readTime;
    private DisplaySentStatus sentStatus;
    /**
     * Starts at flag 0 and is only ever replaced by a new object, never set to null, because
     * transformToMessage and writeToParcel call getFlag on it without a check.
     */
    private Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus(0);
    private DisplayMessageDirection messageDirection;
    /**
     * Null when the record's extra string is empty; the translation getters treat null as no
     * translation.
     */
    private MessageExtra messageExtra;
    private String uId;
    /**
     * Not in the IM record: set by callers such as DisplayConversation.setMessageUser and lost on
     * transformToMessage.
     */
    private UserBase userInfo;
    private boolean firstSendSuccess;
    private boolean needHideSticker;

    public DisplayMessage() {
    }

    public static DisplayMessage obain(Message message) {
        DisplayMessage displayMessage = new DisplayMessage();
        displayMessage.messageId = message.getMessageId();
        displayMessage.conversationType = message.getConversationType() == null ? null
                : DisplayConversation.DisplayConversationType.of(message.getConversationType());
        displayMessage.targetId = message.getTargetId();
        displayMessage.senderUserId = message.getSenderUserId();
        displayMessage.content = message.getContent();
        displayMessage.objectName = message.getObjectName();
        displayMessage.sentTime = message.getSentTime();
        displayMessage.receivedTime = message.getReceivedTime();
        displayMessage.readTime = message.getReadTime();
        displayMessage.sentStatus = message.getSentStatus() == null ? null
                : DisplaySentStatus.valueOf(message.getSentStatus().name());
        if (message.getReceivedStatus() != null) {
            // A new ReceivedStatus built from the flag, so the display copy and the record don't
            // share one mutable object.
            displayMessage.receivedStatus = new Message.ReceivedStatus(message.getReceivedStatus().getFlag());
        }
        displayMessage.messageDirection = message.getMessageDirection() == null ? null
                : DisplayMessageDirection.valueOf(message.getMessageDirection().name());
        // isEmpty covers both null and the empty string, so either one leaves messageExtra null.
        if (!TextUtils.isEmpty(message.getExtra())) {
            displayMessage.messageExtra = MessageJson.fromJson(message.getExtra(), MessageExtra.class);
        }
        displayMessage.uId = message.getUId();
        return displayMessage;
    }

    /**
     * The IM record again, to resend or change it in the store.
     */
    public Message transformToMessage() {
        // Fields that are null here (conversation type, objectName, sent status, direction) are
        // left unset on the new Message instead of being passed as null.
        Message message = new Message();
        message.setMessageId(messageId);
        if (conversationType != null) {
            // From the stored numeric value back to the IM client's type; for example GROUP gives
            // the IM type whose value is 3.
            message.setConversationType(Conversation.ConversationType.setValue(conversationType.getValue()));
        }
        message.setTargetId(targetId);
        message.setSenderUserId(senderUserId);
        message.setContent(content);
        if (objectName != null) {
            message.setObjectName(objectName);
        }
        message.setSentTime(sentTime);
        message.setReceivedTime(receivedTime);
        message.setReadTime(readTime);
        if (sentStatus != null) {
            message.setSentStatus(Message.SentStatus.valueOf(sentStatus.name()));
        }
        // A fresh ReceivedStatus again, so changing the returned Message's status does not change
        // this object.
        message.setReceivedStatus(new Message.ReceivedStatus(receivedStatus.getFlag()));
        if (messageDirection != null) {
            message.setMessageDirection(Message.MessageDirection.valueOf(messageDirection.name()));
        }
        // The extra goes back as the string MessageExtra.toString gives; a message without one
        // gets a null extra.
        message.setExtra(messageExtra == null ? null : messageExtra.toString());
        message.setUId(uId);
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public DisplayConversation.DisplayConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public String getObjectName() {
        return objectName;
    }

    public long getSentTime() {
        return sentTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public DisplaySentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(DisplaySentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public DisplayMessageDirection getMessageDirection() {
        return messageDirection;
    }

    public MessageExtra getMessageExtra() {
        return messageExtra;
    }

    public void setMessageExtra(MessageExtra messageExtra) {
        this.messageExtra = messageExtra;
    }

    public UserBase getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserBase userInfo) {
        this.userInfo = userInfo;
    }

    public void setFirstSendSuccess(boolean firstSendSuccess) {
        this.firstSendSuccess = firstSendSuccess;
    }

    public boolean isNeedHideSticker() {
        return needHideSticker;
    }

    public String getTranslateContent() {
        return messageExtra == null ? null : messageExtra.getTranslateContent();
    }

    /**
     * Kept in the extra, so a message without one gets a translation extra.
     */
    public void setTranslateContent(String translateContent) {
        // Created the same way as in setTranslateFailed, so whichever of the two runs first makes
        // the extra and the other reuses it.
        if (messageExtra == null) {
            messageExtra = new MessageExtra(1, "");
        }
        messageExtra.setTranslateContent(translateContent);
    }

    /**
     * Marks the translation as failed (status 2), so the row offers a retry.
     */
    public void setTranslateFailed() {
        if (messageExtra == null) {
            messageExtra = new MessageExtra(1, "");
        }
        // getTranslateStatus then returns 2 until something sets another status on the extra.
        messageExtra.setTranslateStatus(2);
    }

    public int getTranslateStatus() {
        return messageExtra == null ? 0 : messageExtra.getTranslateStatus();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read in DisplayMessage(Parcel) at the same position; a
        // field added to one side must be added to the other at the same place, or every later
        // read gets the wrong value.
        dest.writeInt(messageId);
        // Enums go as their ordinal, with -1 for null; the reader indexes values() with it, so
        // GROUP written as 1 reads back as values()[1], which is GROUP.
        dest.writeInt(conversationType == null ? -1 : conversationType.ordinal());
        dest.writeString(targetId);
        dest.writeString(senderUserId);
        dest.writeParcelable(content, flags);
        dest.writeString(objectName);
        dest.writeLong(sentTime);
        dest.writeLong(receivedTime);
        dest.writeLong(readTime);
        dest.writeInt(sentStatus == null ? -1 : sentStatus.ordinal());
        dest.writeInt(receivedStatus.getFlag());
        dest.writeInt(messageDirection == null ? -1 : messageDirection.ordinal());
        // The extra travels as its toString text and is parsed back with MessageJson.fromJson in
        // the reading constructor.
        dest.writeString(messageExtra == null ? null : messageExtra.toString());
        dest.writeString(uId);
        dest.writeParcelable(userInfo, flags);
        // Booleans go as one byte each, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (firstSendSuccess ? 1 : 0));
        dest.writeByte((byte) (needHideSticker ? 1 : 0));
    }

    protected DisplayMessage(Parcel in) {
        messageId = in.readInt();
        int type = in.readInt();
        conversationType = type < 0 ? null : DisplayConversation.DisplayConversationType.values()[type];
        targetId = in.readString();
        senderUserId = in.readString();
        content = in.readParcelable(getClass().getClassLoader());
        objectName = in.readString();
        sentTime = in.readLong();
        receivedTime = in.readLong();
        readTime = in.readLong();
        int sent = in.readInt();
        sentStatus = sent < 0 ? null : DisplaySentStatus.values()[sent];
        receivedStatus = new Message.ReceivedStatus(in.readInt());
        int direction = in.readInt();
        messageDirection = direction < 0 ? null : DisplayMessageDirection.values()[direction];
        messageExtra = MessageJson.fromJson(in.readString(), MessageExtra.class);
        uId = in.readString();
        userInfo = in.readParcelable(UserBase.class.getClassLoader());
        firstSendSuccess = in.readByte() != 0;
        needHideSticker = in.readByte() != 0;
    }

    /**
     * Android rebuilds a DisplayMessage from a Parcel through this static field, which Parcelable
     * requires under the name CREATOR.
     */
    public static final Creator<DisplayMessage> CREATOR = new Creator<DisplayMessage>() {
        @Override
        public DisplayMessage createFromParcel(Parcel source) {
            return new DisplayMessage(source);
        }

        @Override
        public DisplayMessage[] newArray(int size) {
            return new DisplayMessage[size];
        }
    };
}
