/*
 * Defines how a room pay list screen and its presenter talk: the presenter loads the payment
 * channels for a region and product and creates orders, and the view shows the channel list and a
 * Coda order.
 */
package vchat.common.pay;

import vchat.common.mvp.ForegroundPresenter;
import java.util.List;
import vchat.common.entity.CodaOrderBean;
import vchat.common.entity.PayChannelBean;
import vchat.common.mvp.ForegroundView;

public interface RoomPayListContact {

    /**
     * Presenter half of the room pay list contract, bound to View.
     */
    abstract class Presenter extends ForegroundPresenter<View> {
        public abstract void loadPayChannels(int region,
                                             int productId);

        public abstract void createOrder(int productId, int payType, int payChannel, int from);
    }

    interface View extends ForegroundView {
        void showPayChannels(List<PayChannelBean.Channel_list> channelList);

        void showCodaOrder(CodaOrderBean orderBean);
    }
}
