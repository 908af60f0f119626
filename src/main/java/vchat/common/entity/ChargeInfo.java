/*
 * Carries a user's charge figures for messages, voice and video, plus a diamond balance, a VIP
 * flag and a free message count, and passes them between Android components as a Parcelable. A
 * Parcel is read back by position, so writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeInfo implements Parcelable {
    long normal_message_charge_num;
    long voice_charge_num;
    long video_charge_num;
    long diamond;
    int is_vip;
    int free_message_count;

    public long getDiamond() {
        return diamond;
    }

    public int getFreeMessageCount() {
        return free_message_count;
    }

    public long getNormal_message_charge_num() {
        return normal_message_charge_num;
    }

    public long getVideo_charge_num() {
        return video_charge_num;
    }

    public long getVoice_charge_num() {
        return voice_charge_num;
    }


    /**
     * Only the value 1 counts as VIP; 0, 2 or any other value returns false.
     */
    public boolean isVip() {
        return is_vip == 1;
    }

    public void setDiamond(long diamond) {
        this.diamond = diamond;
    }

    public void setFreeMessageCount(int freeMessageCount) {
        free_message_count = freeMessageCount;
    }

    public void setNormal_message_charge_num(long normal_message_charge_num) {
        this.normal_message_charge_num = normal_message_charge_num;
    }

    public void setVideo_charge_num(long video_charge_num) {
        this.video_charge_num = video_charge_num;
    }

    public void setVoice_charge_num(long voice_charge_num) {
        this.voice_charge_num = voice_charge_num;
    }

    /**
     * Android uses this Creator to rebuild instances, and it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<ChargeInfo> CREATOR = new Creator<ChargeInfo>() {
        @Override
        public ChargeInfo createFromParcel(Parcel in) {
            return new ChargeInfo(in);
        }

        @Override
        public ChargeInfo[] newArray(int size) {
            return new ChargeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(normal_message_charge_num);
        dest.writeLong(voice_charge_num);
        dest.writeLong(video_charge_num);
        dest.writeLong(diamond);
        dest.writeInt(is_vip);
        dest.writeInt(free_message_count);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. If the two orders differ,
     * every later value shifts without any error.
     */
    protected ChargeInfo(Parcel in) {
        normal_message_charge_num = in.readLong();
        voice_charge_num = in.readLong();
        video_charge_num = in.readLong();
        diamond = in.readLong();
        is_vip = in.readInt();
        free_message_count = in.readInt();
    }
}
