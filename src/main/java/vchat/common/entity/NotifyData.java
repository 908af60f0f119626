/*
 * Built empty with the no-argument constructor, filled through the setters, and rebuilt from a
 * Parcel when the PendingIntent is delivered. The seven fields cross the Parcel in one fixed
 * order, and the int and long widths must match on both sides.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a notification opens when tapped: type 1 a chat, 4 a pushed route, 6 a call; the
 * notification's id, the IM id and user of the sender, and the message's type and id. Carried in
 * the notification's PendingIntent.
 */
public class NotifyData implements Parcelable {
    private String ntfyId;
    private int type;
    private String rongyId;
    private int messageType;
    /**
     * messageId is an int while userId is a long; each is written and read at its own width.
     */
    private int messageId;
    private long userId;
    private String route;

    /**
     * Fields start as null strings and zero numbers, and a field never set keeps that null or 0
     * after a round trip through the Parcel.
     */
    public NotifyData() {
    }

    public String getNtfyId() {
        return ntfyId;
    }

    public void setNtfyId(String ntfyId) {
        this.ntfyId = ntfyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRongyId() {
        return rongyId;
    }

    public void setRongyId(String rongyId) {
        this.rongyId = rongyId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order ntfyId, type, rongyId, messageType, messageId, userId, route must be repeated
        // exactly in the Parcel constructor. A new field has to go into the same position on both
        // sides, or every field after it is read from the wrong bytes.
        dest.writeString(this.ntfyId);
        dest.writeInt(this.type);
        dest.writeString(this.rongyId);
        dest.writeInt(this.messageType);
        dest.writeInt(this.messageId);
        dest.writeLong(this.userId);
        dest.writeString(this.route);
    }

    protected NotifyData(Parcel in) {
        this.ntfyId = in.readString();
        this.type = in.readInt();
        this.rongyId = in.readString();
        this.messageType = in.readInt();
        this.messageId = in.readInt();
        this.userId = in.readLong();
        this.route = in.readString();
    }

    public static final Creator<NotifyData> CREATOR = new Creator<NotifyData>() {
        @Override
        public NotifyData createFromParcel(Parcel source) {
            return new NotifyData(source);
        }

        @Override
        public NotifyData[] newArray(int size) {
            return new NotifyData[size];
        }
    };
}
