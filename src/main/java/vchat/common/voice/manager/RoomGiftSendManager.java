/*
 * Handles repeated (combo) gift sending in a voice room. sendGiftMessage shows a gift locally as a
 * room message, updates room stats, posts an event and sets the combo count to 1. setPendingGift
 * stores the gift that sendPendingGift resends one unit at a time, raising the count while that
 * gift stays pending. reset ends the combo and clears the per-gift maps.
 */
package vchat.common.voice.manager;

import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.LogUtil;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

import vchat.common.entity.ComboGift;
import vchat.common.event.RoomMessageEvent;
import vchat.common.greendao.im.room.ImRoomGiftBean;
import vchat.common.im.bean.RoomMessage;

/**
 * @des 送礼物连击业务逻辑
 */
public class RoomGiftSendManager {

    /**
     * 0 after reset, set to 1 by sendGiftMessage, and raised by one for each pending send that
     * gets a non-null response while its gift is still pending.
     */
    int comboCount = 0;

    Subscriber subscriber;

    ComboGift pendingGift;

    HashMap<String, Integer> giftCounts = new HashMap<>();

    HashMap<String, Long> giftTimes = new HashMap<>();


    /**
     * @des 最近一条相同送礼消息的礼物个数加1，没有则为1
     * @param from
     * @param to
     * @param giftId
     * @return
     */
    public int increaseRecentGiftCount(long from, long to, int giftId){
        // Scans from newest to oldest and edits only the first type-2 message with the same
        // sender, receiver and gift id, in place. Example: a match showing num 4 becomes 5 and 5
        // is returned; with no match nothing changes and 1 is returned.
        List<RoomMessage> messages = RoomManager.getInstance().getMessages();
        if (messages != null && messages.size() > 0){
            for (int i = messages.size() - 1; i >= 0; i--) {
                RoomMessage message = messages.get(i);
                if (message.getType() == 2){
                    ImRoomGiftBean giftBean = (ImRoomGiftBean) message.getMessageContent();
                    if (giftBean != null){
                        if (giftBean.getFrom_user().getUserId() == from
                                && giftBean.getTo_user().getUserId() == to
                                && giftBean.getGift_info().getId() == giftId){
                            int count = giftBean.getNum();
                            count++;
                            giftBean.setNum(count);
                            return count;
                        }
                    }
                }
            }
        }
        return 1;
    }

    /**
     * @return
     * <p>
     * 发送待连击的礼物，成功后连击次数加1
     * </p>
     */
    public BaseResponse sendPendingGift() {
        // pendingGift is read once, so the request and the later check use the same gift even if
        // setPendingGift or reset runs meanwhile. A null response leaves comboCount unchanged.
        ComboGift gift = pendingGift;
        if (gift != null) {
            BaseResponse response = sendGiftRequest(gift);
            if (response == null){
                return null;
            }
            LogUtil.i("robin_combo", "发送礼物" + comboCount + "次");

            // The request blocks, so the combo may have been replaced or reset by now, and only a
            // response for the still-pending gift is counted. Example: a reset during the request
            // sets pendingGift to null, so comboCount stays 0.
            synchronized (this) {
                if (pendingGift == gift) {
                    comboCount++;
                }
            }
            return response;
        } else {
            return null;
        }
    }


    /**
     * @param pendingGift
     * <p>
     * 设置待连击的礼物
     * </p>
     */
    public void setPendingGift(ComboGift pendingGift) {
        this.pendingGift = pendingGift;
    }


    public synchronized int getComboCount() {
        return comboCount;
    }

    public ComboGift getPendingGift() {
        return pendingGift;
    }

    /**
     * Adds one unit of the pending gift's price to the stats between the given gift's users; it
     * does nothing when no gift is pending.
     */
    public void updateRoomGiftValue(ComboGift gift) {
        //累计礼物值更新
        if (pendingGift != null) {
            RoomManager.getInstance().updateRoomStats(gift.getFromUser().getUserId(), gift.getToUser().getUserId(), (long) (pendingGift.getGiftBean().getGiftPrice() * 1));
        }
    }

    /**
     * Synchronous request that always sends num 1, so each combo step charges one unit.
     */
    public BaseResponse sendGiftRequest(ComboGift gift) {
        RestClientBuilder builder = RestClient.builder();
        builder.addParam("to_user_id", gift.getToUser().getUserId());
        builder.addParam("gift_id", gift.getGiftBean().getId());
        builder.addParam("room_id", gift.getRoomId());
        builder.addParam("num", 1);
        builder.addParam("seat_id", gift.getSeatId());
        builder.setUrl("/matche.paycenter/payCenterApi/sendGift");
        return (BaseResponse) builder.buildSync(BaseResponse.class).execute();
    }

    /**
     * The shown message uses the gift's own count, while the room stats add the price of one unit.
     */
    public void sendGiftMessage(ComboGift gift) {
        //送礼物信息生成
        ImRoomGiftBean giftBean = new ImRoomGiftBean();
        giftBean.setNum(gift.getCount());
        giftBean.setName(gift.getGiftBean().getGitfName());
        giftBean.setGift_info(gift.getGiftBean());
        giftBean.setFrom_user(gift.getFromUser());
        giftBean.setTo_user(gift.getToUser());

        //发送送礼消息
        RoomMessage m = new RoomMessage();
        m.setType(2);
        m.setContent(giftBean);

        //插入房间
        RoomManager.getInstance().addMessage(m);
        RoomManager.getInstance().updateRoomStats(gift.getFromUser().getUserId(), gift.getToUser().getUserId(), (long) (gift.getGiftBean().getGiftPrice() * 1));

        //发送房间变化事件
        RoomMessageEvent roomMessageEvent = new RoomMessageEvent();
        roomMessageEvent.setRoomMessage(m);
        EventBus.getDefault().post(roomMessageEvent);


        //连击次数从1开始
        comboCount = 1;
    }

    public static RoomGiftSendManager getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * Uses the same monitor as sendPendingGift's check, so an in-flight send sees the cleared
     * gift.
     */
    public void reset() {
        synchronized (this) {
            comboCount = 0;
            pendingGift = null;
        }
        giftCounts.clear();
        giftTimes.clear();
        if(subscriber != null){
            subscriber.unsubscribe();
        }
    }

    private static final class HOLDER {
        public static final RoomGiftSendManager INSTANCE = new RoomGiftSendManager();
    }
}
