/*
 * Drives the gift panel shown in a live room or a call. loadGiftTools and loadVipInfo fill the
 * panel. sendGift picks a path by fromType: 4 sends through the live room's pay API, 5 sends a
 * gift message to the call contact, and other values do nothing. Both send paths clear the panel
 * and refresh VIP data afterwards. The call path sends through the message provider's callbacks,
 * and sendGiftMessage turns that into a blocking boolean by waiting on lock until a final callback
 * fires or 10 seconds pass.
 */
package vchat.faceme.message.presenter;

import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.call.CallManager;
import vchat.common.constant.Values;
import vchat.common.entity.GiftBean;
import vchat.common.entity.LiveRoomInfo;
import vchat.common.entity.response.GiftToolsResponse;
import vchat.common.event.GetMessageEvent;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.live.NightClubManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.contract.LiveRoomGiftContract;

public class LiveRoomGiftsPresenter extends LiveRoomGiftContract.Presentr {

    /**
     * Monitor shared by the waiting sendGiftMessage and its callbacks. The callbacks set result[0]
     * and then call notifyAll on it.
     */
    public final Object lock = new Object();

    @Override
    public void loadGiftTools(int fromType) {
        // The gift list request sends only the caller's fromType as type.
        exec(new ExecPresenter.Exec<GiftToolsResponse>(true) {
            @Override
            protected void onResult(GiftToolsResponse response) {
                if (isViewAttached()) {
                    view.showGiftList(response.getList());
                }
            }
            @Override
            protected GiftToolsResponse compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/common/commonApi/GetGiftTools");
                builder.addParam("type", fromType);
                return builder.buildSync(GiftToolsResponse.class).execute();
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                if (isViewAttached()) {
                    // On error the base handling runs first, then the view shows its error state
                    // if still attached.
                    view.showGiftError();
                }
            }
        });
    }

    @Override
    public void loadVipInfo() {
        exec(new ExecPresenter.Exec<VipManager.VipInfo>(false) {
            @Override
            protected void onResult(VipManager.VipInfo vipOrNull) {
                if (view != null) {
                    view.showVipInfo(vipOrNull);
                }
            }

            @Override
            protected VipManager.VipInfo compute() throws Exception {
                // Whatever getVipOrNull returns, including null, is passed on to showVipInfo.
                return VipManager.Companion.getInstance().getVipOrNull();
            }
        });
    }

    @Override
    public void sendGift(final GiftBean gift, final int fromType) {
        if (fromType == 4) {
            exec(new ExecPresenter.Exec<Boolean>() {

                @Override
                protected Boolean compute() throws Exception {
                    // Without a current room compute returns false and no request is made.
                    LiveRoomInfo room = NightClubManager.getInstance().getRoomInfo();
                    if (room != null) {
                        UserBase anchor = room.getCreator();
                        RestClientBuilder builder = RestClient.builder();
                        builder.setUrl("/matche.paycenter/payCenterApi/sendGift");
                        // The recipient is the room creator. One gift is sent per call, and
                        // from_type here is always 1, whatever fromType the caller passed.
                        builder.addParam("to_user_id", anchor.getUserId());
                        builder.addParam("gift_id", gift.getId());
                        builder.addParam("num", 1);
                        builder.addParam("room_id", room.getRoomId());
                        builder.addParam("from_type", 1);
                        builder.buildSync(BaseResponse.class).execute();
                        return true;
                    }
                    return false;
                }

                @Override
                protected void onResult(Boolean result) {
                    if (isViewAttached()) {
                        // This runs for both true and false results, so the panel is cleared and
                        // VIP data refreshed either way.
                        view.showEmpty();
                    }
                    refreshVip();
                }
            });
        } else if (fromType == 5) {
            exec(new ExecPresenter.Exec<Boolean>() {
                @Override
                protected void onResult(Boolean result) {
                    // The branch depends on whether a call operator exists when the result
                    // arrives, not on the returned boolean. With an operator the gift price is
                    // deducted locally, and without one a send failed toast is shown.
                    CallManager.CallOperator callOperator = CallManager.getInstance().getOperator();
                    if (callOperator != null) {
                        callOperator.deductDiamonds(gift.getGiftPrice());
                        if (view != null) {
                            view.showEmpty();
                        }
                    } else {
                        CommonToast.show(KlCore.getContext().getString(vchat.faceme.message.R.string.send_failed));
                    }
                    refreshVip();
                }

                @Override
                protected void onError(@NotNull LocaleException e) {
                    super.onError(e);
                    // The same failure toast is shown when compute throws as when no operator is
                    // left.
                    CommonToast.show(KlCore.getContext().getString(vchat.faceme.message.R.string.send_failed));
                }

                @Override
                protected Boolean compute() throws Exception {
                    // Blocks this job until sendGiftMessage resolves, at most about 10 seconds.
                    return sendGiftMessage(gift);
                }
            });
        }
    }

    /**
     * Refresh without waiting for the outcome. Both success and error are ignored.
     */
    private void refreshVip() {
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                VipManager.Companion.getInstance().refreshVip();
                return null;
            }

            @Override
            public void onSuccess(Object o) { }

            @Override
            public void onError(@NotNull LocaleException e) { }
        });
    }

    // Sends the gift message and blocks until one of the callbacks reports the outcome, or 10 s pass.
    private boolean sendGiftMessage(GiftBean gift) {
        // One-element array so the anonymous callbacks can write the outcome. null means no final
        // callback has fired yet.
        final Boolean[] result = new Boolean[1];
        String giftPath = FaceImageView.getLocalPath(gift.getGiftUrl());
        // A gift image with no local copy, or no active call, fails at once without sending.
        if (giftPath == null) {
            return false;
        }
        CallManager.CallOperator operator = CallManager.getInstance().getOperator();
        if (operator == null) {
            return false;
        }
        // The lock is held from the send through the wait. A callback on another thread blocks on
        // its own synchronized(lock) until wait releases it, so a notification cannot arrive
        // before this thread waits. A callback run on this thread re-enters the lock, and the loop
        // below then sees result already set.
        synchronized (lock) {
            ProviderFactory.getInstance().getMessageSenderProvider().sendMessageWithUploadCallback(Values.CONVERSATION_TYPE,
                    operator.getCallMessage().sendToContact.getRyId(), operator.getCallMessage().sendToContact,
                    gift.getId(), gift.getGitfName(), giftPath, gift.getGiftPrice(), gift.getIsEffect(), gift.getEffectUrl(),
                    new RongyunUtily.RongPreMessageCallbackWithUpload<DisplayMessage>() {
                        @Override
                        public void onPrepared(DisplayMessage msg) {
                            LogUtil.log("debug_sendgift", "onInsertSuccess");
                        }

                        @Override
                        public void onSuccess(final DisplayMessage displayMessage) {
                            LogUtil.log("debug_sendgift", "发送成功");
                            // The operator is read again because the call may have ended during
                            // the send. The event is posted only while one exists, but result is
                            // still true.
                            CallManager.CallOperator operator = CallManager.getInstance().getOperator();
                            if (operator != null) {
                                // Sets the gift content's recipient to the current call contact
                                // before the GetMessageEvent goes out on the default EventBus.
                                ImGiftBean gift = (ImGiftBean) displayMessage.getContent();
                                gift.sendToContact = operator.getCallMessage().sendToContact;
                                final GetMessageEvent event = new GetMessageEvent();
                                event.displayMessage = displayMessage;
                                event.setMessageId(displayMessage.getMessageId());
                                event.setTargetId(operator.getCallMessage().sendToContact.getRyId());
                                EventBus.getDefault().post(event);
                            }
                            // result is written before notifyAll under lock. The waiter reacquires
                            // lock before reading it, so it sees the value.
                            result[0] = true;
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public void onAttached(DisplayMessage displayMessage) {
                            LogUtil.log("debug_sendgift", "onAttached");
                        }

                        @Override
                        public void onProgress(DisplayMessage displayMessage, int i) {
                        }

                        @Override
                        public void onError(DisplayMessage displayMessage, Object errorCode) {
                            LogUtil.log("debug_sendgift", "onError:" + errorCode);
                            // An error and a cancel both resolve the wait as false.
                            result[0] = false;
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public void onCanceled(DisplayMessage displayMessage) {
                            // Like onError, a cancel sets false and wakes the waiter.
                            result[0] = false;
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }
                    });
            try {
                // Woken by notifyAll from onSuccess, onError or onCanceled, each of which sets
                // result[0] first. A send that reports none of them within 10 s counts as failed.
                long deadline = System.currentTimeMillis() + 10000;
                while (result[0] == null) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        return false;
                    }
                    // Waits only for the time left, so wakeups before the deadline keep the total
                    // near 10 s. Example: a wakeup after 3 s finds result still null, gets left
                    // near 7000 and waits again.
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag before reporting failure, so callers can still see
                // the interrupt.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // Unboxing is safe here because the loop exits only once result[0] is non-null.
        return result[0];
    }
}
