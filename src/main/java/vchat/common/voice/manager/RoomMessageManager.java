/*
 * Routes in-room events to other managers and keeps no state of its own. The two result methods
 * pick an icon for a numeric game result and pass it, with a fixed animation, to
 * RoomManager.playGameGift for the given user. onNightClubMessage checks the runtime type of an IM
 * message content and forwards it to the matching NightClubManager callback, logging each
 * recognised message first.
 */
package vchat.common.voice.manager;

import com.kevin.core.utils.LogUtil;

import io.rong.imlib.model.MessageContent;

import vchat.common.entity.RoomUser;
import vchat.common.greendao.im.room.ImNightClubActionBean;
import vchat.common.greendao.im.room.ImNightClubCostBean;
import vchat.common.greendao.im.room.ImNightClubEnterBean;
import vchat.common.greendao.im.room.ImNightClubGiftBean;
import vchat.common.live.NightClubManager;

public class RoomMessageManager {

    /**
     * Holder idiom: INSTANCE is built when HOLDER is first loaded, which happens on the first
     * getInstance call. The JVM's class initialisation makes that creation happen once, even with
     * concurrent callers.
     */
    private static final class HOLDER {
        public static final RoomMessageManager INSTANCE = new RoomMessageManager();
    }

    public static RoomMessageManager getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * Result is a zero-based index, and 0, 1 and 2 each select one of three icons. Any other value
     * leaves icon as its initial empty string, and the animation is still played.
     */
    public void showRpsResult(RoomUser roomUser, int result) {
        if (roomUser == null) return;
        String icon = "";
        if (result == 0) {
            icon = "https://cdn.example/assets/event/game_scissors.png";
        } else if (result == 1) {
            icon = "https://cdn.example/assets/event/game_rock.png";
        } else if (result == 2) {
            icon = "https://cdn.example/assets/event/game_paper.png";
        }
        RoomManager.getInstance().playGameGift(roomUser.getUserId(), icon, "https://cdn.example/assets/event/Finger.svga");
    }
    /**
     * Messages of any other class fall through every branch and are neither logged nor forwarded.
     */
    public void onNightClubMessage(MessageContent msg, int attitude) {
        if (msg instanceof ImNightClubActionBean) {
            ImNightClubActionBean actionMsg = (ImNightClubActionBean) msg;
            LogUtil.log("dev_room", "来了夜场的action消息:" + actionMsg.toString());
            // action_type 1 to 4 map in order to onGuestJoined, onGuestKicked, onRoomClosedByHost
            // and onKicked. For example, type 2 passes action_user to onGuestKicked. Any other
            // type is logged and dropped.
            if (actionMsg.getAction_type() == 1) {
                NightClubManager.getInstance().onGuestJoined(actionMsg.getAction_user());
            } else if (actionMsg.getAction_type() == 2) {
                NightClubManager.getInstance().onGuestKicked(actionMsg.getAction_user());
            } else if (actionMsg.getAction_type() == 3) {
                NightClubManager.getInstance().onRoomClosedByHost();
            } else if (actionMsg.getAction_type() == 4) {
                NightClubManager.getInstance().onKicked(actionMsg.getAction_user());
            }
        } else if (msg instanceof ImNightClubEnterBean) {
            ImNightClubEnterBean enterMsg = (ImNightClubEnterBean) msg;
            LogUtil.log("dev_room", "来了夜场的进入消息:" + enterMsg.toString());
            // An enter message (the queued guest's turn) acts only while a guest is pending. Otherwise it is just logged.
            if (NightClubManager.getInstance().isGuestPending()) {
                NightClubManager.getInstance().onQueueReady((int) enterMsg.getRoomId());
            }
        } else if (msg instanceof ImNightClubGiftBean) {
            ImNightClubGiftBean giftMsg = (ImNightClubGiftBean) msg;
            LogUtil.log("dev_room", "来了夜场的礼物消息:" + giftMsg.toString());
            // Gift and cost messages are passed on whole, with no filtering here, unlike enter
            // messages.
            NightClubManager.getInstance().onGiftReceived(giftMsg);
        } else if (msg instanceof ImNightClubCostBean) {
            ImNightClubCostBean costMsg = (ImNightClubCostBean) msg;
            LogUtil.log("dev_room", "来了夜场的扣费消息:" + costMsg.toString());
            NightClubManager.getInstance().onCostReceived(costMsg);
        }
    }
    /**
     * Same pattern as the other result method, but with six faces. Result r selects the icon for
     * face r + 1, so 3 selects the fourth face. Values outside 0 to 5 keep the empty icon.
     */
    public void showDiceResult(RoomUser roomUser, int result) {
        if (roomUser == null) return;
        String icon = "";
        if (result == 0) {
            icon = "https://cdn.example/assets/shaizi/number1.png";
        } else if (result == 1) {
            icon = "https://cdn.example/assets/shaizi/number2.png";
        } else if (result == 2) {
            icon = "https://cdn.example/assets/shaizi/number3.png";
        } else if (result == 3) {
            icon = "https://cdn.example/assets/shaizi/number4.png";
        } else if (result == 4) {
            icon = "https://cdn.example/assets/shaizi/number5.png";
        } else if (result == 5) {
            icon = "https://cdn.example/assets/shaizi/number6.png";
        }
        RoomManager.getInstance().playGameGift(roomUser.getUserId(), icon, "https://cdn.example/assets/shaizi/animation.svga");
    }

}
