package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data of /matche.paycenter/payCenterApiH5/getPayChannelList: the ways to pay for a product.
 */
public class PayChannelBean {
    @SerializedName("channel_list")
    private List<Channel_list> channel_list;

    public List<Channel_list> getChannel_list() {
        return channel_list;
    }

    /**
     * A way to pay: pay_type 1 is Google Play, any other a web page; pay_channel names the
     * channel to the pay center.
     */
    public static class Channel_list {
        @SerializedName("pay_type")
        private int pay_type;
        @SerializedName("pay_channel")
        private int pay_channel;
        @SerializedName("name")
        private String name;
        @SerializedName("icon")
        private String icon;

        public int getPay_type() {
            return pay_type;
        }

        public int getPay_channel() {
            return pay_channel;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
