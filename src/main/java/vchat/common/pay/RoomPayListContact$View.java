package vchat.common.pay;

import java.util.List;

import vchat.common.entity.CodaOrderBean;
import vchat.common.entity.PayChannelBean;
import vchat.common.mvp.ForegroundView;

public interface RoomPayListContact$View extends ForegroundView {
    /**
     * Receives the channel list exactly as the pay channel response returns it.
     */
    void showPayChannels(List<PayChannelBean.Channel_list> channelList);

    void showCodaOrder(CodaOrderBean orderBean);
}
