/*
 * Handles gift sending inside a voice room. loadFirstPayStatus asks the pay center whether this is
 * a first-pay user and enables or disables the gift button to match. sendComboGift tells the view
 * a gift went out before the request is made. On success it records combo-capable gifts as
 * pending, sends the gift message and posts a RoomSendGiftEvent. On error it shows the server
 * message, and code 6000 also posts NeedRechargeEvent.
 */
package vchat.faceme.message.presenter;

import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.entity.ComboGift;
import vchat.common.entity.RoomFirstPayBean;
import vchat.common.entity.RoomGift;
import vchat.common.event.NeedRechargeEvent;
import vchat.common.event.RoomSendGiftEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.voice.manager.RoomGiftSendManager;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.contract.RoomGiftContract;

public class RoomGiftsPresenter extends RoomGiftContract.Presentr {

    /**
     * 加载是否是初充用户
     */
    public void loadFirstPayStatus() {
        exec(new ExecPresenter.Exec<RoomFirstPayBean>() {
            @Override
            protected RoomFirstPayBean compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("matche.paycenter/payCenterApi/checkIsVoiceRoomFirstPay");
                return builder.buildSync(RoomFirstPayBean.class).execute();

            }

            @Override
            protected void onResult(RoomFirstPayBean response) {
                // The is_first_pay value sets the gift button's enabled state directly.
                if (view != null) {
                    ((RoomGiftContract.View) view).setGiftButtonEnabled(response.getIs_first_pay());
                }
            }
        });
    }

    public void sendComboGift(final ComboGift comboGift) {
        // The view is told first, and nothing here reverts it if the request then fails.
        if (view != null) {
            ((RoomGiftContract.View) view).onGiftSent();
        }
        RxTools2Kt.subscribe(new IExec<java.lang.Object>() {
            @Override
            public Object execute() throws Exception {
                // VIP state is refreshed right after the gift request and before onSuccess runs,
                // so listeners see the updated state.
                BaseResponse response = RoomGiftSendManager.getInstance().sendGiftRequest(comboGift);
                VipManager.Companion.getInstance().refreshVip();
                return response;
            }

            @Override
            public void onSuccess(Object o) {
                boolean giftCombo = comboGift.getGiftBean().isComboSupport();
                if (giftCombo) {
                    // Only combo-capable gifts are kept as pending, so later taps can continue the
                    // same combo.
                    RoomGiftSendManager.getInstance().setPendingGift(comboGift);
                }
                RoomGiftSendManager.getInstance().sendGiftMessage(comboGift);
                RoomSendGiftEvent event = new RoomSendGiftEvent();
                RoomGift giftBean = comboGift.getGiftBean();
                if (giftBean != null) {
                    event.setGiftSent(giftBean.isComboSupport());
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                // Code 6000 asks for a recharge. The error message is shown as a toast for every
                // error code.
                if (e.getCode() == 6000) {
                    EventBus.getDefault().post(new NeedRechargeEvent());
                }
                CommonToast.show(e.getMessage());
            }
        });
    }

}
