/*
 * Reward notice whose payload is a list of Item entries, each a module type paired with a reward
 * count. The byte[] constructor decodes the bytes and keeps the decoded list object. Callers read
 * it through getData and the Item getters, since no setters exist. The NONE flag means the Rong IM
 * SDK does not store the notice.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import java.util.List;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * Extra list views granted: per module (1 newbie, 2 nearby) a count.
 */
@MessageTag(value = "REWARD_COUNT_NOTIFY", flag = MessageTag.NONE)
public class ImRewardCountNtf extends BaseMessageBean {

    /**
     * Both fields are private with getters only, so an Item's values come solely from decoding; a
     * missing key reads as 0.
     */
    public static class Item {
        @SerializedName("module_type")
        private int module_type;

        @SerializedName("reward_count")
        private int reward_count;

        public int getModule_type() {
            return module_type;
        }

        public int getReward_count() {
            return reward_count;
        }
    }

    /**
     * Null when data is absent or decoding fails, and possibly empty, so callers must check before
     * iterating. Entries keep their order, and two entries with the same module type both stay;
     * any summing is up to the caller.
     */
    @SerializedName("data")
    private List<Item> data;

    public ImRewardCountNtf() {
    }

    public ImRewardCountNtf(byte[] data) {
        ImRewardCountNtf bean = MessageJson.decode(data, ImRewardCountNtf.class);
        if (bean != null) {
            this.data = bean.data;
        }
    }

    public List<Item> getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImRewardCountNtf> CREATOR = new Creator<ImRewardCountNtf>() {
        @Override
        public ImRewardCountNtf createFromParcel(Parcel source) {
            return new ImRewardCountNtf(source.createByteArray());
        }

        @Override
        public ImRewardCountNtf[] newArray(int size) {
            return new ImRewardCountNtf[size];
        }
    };
}
