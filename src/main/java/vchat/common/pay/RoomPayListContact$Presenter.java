package vchat.common.pay;

import vchat.common.mvp.ForegroundPresenter;

/**
 * Presenter half of the room pay list contract, bound to RoomPayListContact$View.
 */
public abstract class RoomPayListContact$Presenter extends ForegroundPresenter<RoomPayListContact$View> {
    public abstract void loadPayChannels(int region,
                                         int productId);

    public abstract void createOrder(int productId, int payType, int payChannel, int from);
}
