/*
 * Keeps the client-side state of the single voice room the user is in, and drives joining,
 * creating and leaving it and changing its seats. Blocking RestClient calls change the room on the
 * server. After a non-null reply, a local helper edits the cached seats in currentRoom, then an
 * EventBus event or a RoomActionEnum sent through mainHandler tells the UI. joinRoom works in a
 * fixed order: server enter, parse into a seat-sorted RoomInfo, onRoomJoined side tasks, then the
 * RongIMClient chat room and the voice engine in joinExistRoomSync. RongIMClient callbacks become
 * blocking calls by waiting on rongLock until a RongyunStatus gets a non-zero code. resetRoomState
 * clears the shared lists when a room is left.
 */
package vchat.common.voice.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.http.net.exception.RestException;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.RongIMClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import rx.Subscriber;

import vchat.common.R;
import vchat.common.agora.VoiceEngineListener;
import vchat.common.agora.VoiceEngineManager;
import vchat.common.agora.VoiceTimeManager;
import vchat.common.entity.GiftInfo;
import vchat.common.entity.GiftsUserBean;
import vchat.common.entity.GotSeatBean;
import vchat.common.entity.RoomGiftsInfo;
import vchat.common.entity.RoomUser;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.entity.WebLink;
import vchat.common.entity.response.AcceptApplySeatResponse;
import vchat.common.entity.response.GiftToolsResponse;
import vchat.common.entity.response.LeaveVoiceroomResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.GameGiftEvent;
import vchat.common.event.RoomInfoChangeEvent;
import vchat.common.event.RoomMessageEvent;
import vchat.common.event.RoomOperationEvent;
import vchat.common.event.RoomSeatSpeakerEvent;
import vchat.common.event.RoomSeatUpdateEvent;
import vchat.common.greendao.im.room.ImRoomGiftBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.RoomMessage;
import vchat.common.im.bean.RoomOperation;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.voice.ResRoomInfo;
import vchat.common.voice.ResSeatInfo;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.RoomRes;
import vchat.common.voice.SeatInfo;
import vchat.common.widget.CommonToast;

/**
 * Process-wide singleton reached through getInstance. Every field below is shared by the UI
 * thread, worker threads and library callbacks. Only some methods are synchronized on the
 * instance, so readers of currentRoom and the lists see whatever state the last writer left.
 */
public class RoomManager implements ISingleTask {
    /**
     * Lazy holder: class initialization creates exactly one RoomManager the first time getInstance
     * touches HOLDER, without explicit locking.
     */
    private static final class HOLDER {
        public static final RoomManager INSTANCE = new RoomManager();
    }
    
    /**
     * Cached copy of the room the user is in. Seat helpers mutate its SeatInfo objects in place,
     * and it is null between resetRoomState and the next successful join or create.
     */
    RoomInfo currentRoom;
    /**
     * Only cleared and nulled in clearPendingRooms; nothing in this class fills it.
     */
    ConcurrentHashMap<Long, Long> pendingRoomIds;
    /**
     * Live RxTools countdown started by startCountDown. stopCountDown or a new startCountDown
     * unsubscribes it first, so at most one tip countdown runs at a time.
     */
    Subscriber countDownSubscriber;
    /**
     * roomJoined turns true only after both the chat room and the voice engine are joined, and
     * false when leaving. ready is set from outside through setReady; the message and user getters
     * return null unless both flags are true.
     */
    boolean roomJoined = false;
    boolean ready = false;
    //聊天消息
    List<RoomMessage> messages = new ArrayList<>();
    //礼物消息
    List<RoomMessage> giftMessages = new ArrayList<>();
    //房间用户
    List<RoomUser> roomUsers = new ArrayList<>();
    /**
     * Shared gift selection; setGiftInfo writes it unsynchronized while clearGiftInfo is
     * synchronized on the instance.
     */
    GiftInfo giftInfo;
    //需要刷新界面
    RoomActionEnum roomAction;
    /**
     * Server error codes compared with LocaleException.getCode in handleRoomException (kicked,
     * closed) and with RestException.getCode in joinRoom and createRoom (already in another room).
     */
    private int kickedErrorCode = 3016;
    private int closedErrorCode = 3017;
    private int roomInOtherErrorCode = 3014;
    /**
     * CopyOnWriteArraySet lets listeners add or remove themselves while notifyListeners is
     * iterating, without a ConcurrentModificationException. Adding the same listener twice keeps
     * one entry.
     */
    private Set<IRoomActionListener> actionListeners = new CopyOnWriteArraySet<>();
    /**
     * Monitor shared by the three RongIMClient wrappers. The calling thread waits on it, and the
     * callbacks notifyAll on it once they have written a status code.
     */
    public final Object rongLock = new Object();
    
    /**
     * Clears and nulls the map. Calling it when the map is already null does nothing.
     */
    private void clearPendingRooms() {
        if (pendingRoomIds != null) {
            pendingRoomIds.clear();
            pendingRoomIds = null;
        }
    }
    
    public static RoomManager getInstance() {
        return HOLDER.INSTANCE;
    }
    
    /**
     * Bound to the main looper, so every RoomActionEnum reaches the listeners on the UI thread,
     * whatever thread called postRoomAction.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages from postRoomAction carry the action in obj. Any other message falls back
            // to the last stored roomAction field.
            notifyListeners(msg.obj instanceof RoomActionEnum ? (RoomActionEnum) msg.obj : roomAction);
        }
    };
    
    /**
     * Called only from mainHandler, so each listener's onRoomAction runs on the main thread in the
     * set's iteration order.
     */
    private void notifyListeners(RoomActionEnum action) {
        if (actionListeners != null) {
            for (IRoomActionListener listener : actionListeners) {
                listener.onRoomAction(action);
            }
        }
    }
    
    /**
     * Order: toast, tell VoiceTimeManager the server closed the room, hand leaveRoom to
     * RxTools2Kt.subscribe, then post CLOSE_ROOM. The room id is read from currentRoom when the
     * event is built, or 0 if there is none.
     */
    public void closeRoomOnOvertime() {
        CommonToast.show(R.string.overtime_close);
        VoiceTimeManager.Companion.getInstance().onServerNotifyClose();
        leaveRoomAsync();
        postRoomOperation(RoomOperation.CLOSE_ROOM, null,
                currentRoom != null ? currentRoom.getRoomId() : 0);
    }
    
    /**
     * Blocking request with no parameters. parseRoomInfo dereferences the response directly, so a
     * null RoomRes would throw NullPointerException here.
     */
    public RoomInfo fetchCurrentRoom() {
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/GetCurrentRoom");
        RoomRes roomRes = builder.buildSync(RoomRes.class).execute();
        return parseRoomInfo(roomRes);
        
    }
    
    public void notifySeatUpdate() {
        RoomSeatUpdateEvent event = new RoomSeatUpdateEvent();
        EventBus.getDefault().post(event);
    }
    
    /**
     * The local seat is cleared only after a non-null reply, and clearSeatUser only empties it
     * when the seat belongs to the current user. For example, leaveSeat(room, 2) while user 7 sits
     * on seat 2 empties seat 2 and disables the local microphone.
     */
    public boolean leaveSeat(long roomId, int seatIndex) {
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/LeaveSeat");
        builder.addParam("room_id", roomId);
        builder.addParam("seat_id", seatIndex);
        BaseResponse baseResponse = builder.buildSync(BaseResponse.class).execute();
        if (baseResponse != null) {
            clearSeatUser(seatIndex);
            notifySeatUpdate();
            return true;
        }
        return false;
    }
    
    /**
     * Enables local audio when the current user's seat has mic and open status both 1, and
     * disables it otherwise. A null room leaves the engine untouched.
     */
    public void applyRoomMicState(RoomInfo roomInfo) {
        if (roomInfo != null) {
            VoiceEngineManager.getInstance().setLocalAudioEnabled(isMicOpenForRoom(roomInfo));
        }
    }
    
    public void clearGiftMessages() {
        giftMessages.clear();
    }
    
    /**
     * Synchronized on the instance, like getRoomUsers and updateRoomInfo, so it cannot interleave
     * with those.
     */
    public synchronized void clearGiftInfo() {
        giftInfo = null;
    }
    
    public void clearRoomUsers() {
        roomUsers.clear();
    }
    
    //3.坑位占位设置Mic为开
    public void occupySeat(int seatIndex) {
        // Local-only update after the server grants a seat. It enables the local microphone, marks
        // mic status 1 and puts a fresh self RoomUser on the seat, but leaves the open status and
        // the engine's speaker list as they were.
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            for (SeatInfo seatInfo : seats) {
                if (seatInfo.getSeatId() == seatIndex) {
                    // The microphone is turned on before the seat fields change; no seat id match
                    // means nothing changes at all.
                    VoiceEngineManager.getInstance().setLocalAudioEnabled(true);
                    //上麦
                    seatInfo.setMicStatus(1);
                    //本地用户
                    seatInfo.setUser(buildSelfRoomUser());
                    break;
                    
                }
            }
        }
    }
    
    public void activateSeatMic(int seatIndex) {
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            for (final SeatInfo seatInfo : seats) {
                if (seatInfo.getSeatId() == seatIndex) {
                    // Precondition: the matching seat must already have a user, because getUser()
                    // is dereferenced without a null check. Local audio is enabled only when that
                    // user is the current user.
                    if (seatInfo.getUser().getUserId()
                            == UserManager.getInstance().getUserInfo().userId) {
                        VoiceEngineManager.getInstance().setLocalAudioEnabled(true);
                    }
                    seatInfo.setMicStatus(1);
                    // Rebuilds the engine's speaker list so other clients' voices follow the new
                    // mic status.
                    updateVoiceChannelUsers(currentRoom);
                    break;
                    
                }
            }
        }
    }
    
    //1.坑位设为开启
    public void openSeatLocal(int seatIndex) {
        // Only flips openStatus to 1 on the cached seat; no listener is notified, so callers must
        // refresh the UI themselves.
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            for (SeatInfo seatInfo : seats) {
                if (seatInfo.getSeatId() == seatIndex) {
                    seatInfo.setOpenStatus(1);
                    break;
                    
                }
            }
        }
    }
    
    //关闭坑位上的麦
    private void closeSeatMicLocal(int seatIndex) {
        // Mirror of activateSeatMic with the same precondition that the seat holds a user. It also
        // clears the speaking flag so the UI stops showing the speaking indicator.
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            for (SeatInfo seatInfo : seats) {
                if (seatInfo.getSeatId() == seatIndex) {
                    if (seatInfo.getUser().getUserId()
                            == UserManager.getInstance().getUserInfo().userId) {
                        VoiceEngineManager.getInstance().setLocalAudioEnabled(false);
                    }
                    seatInfo.getUser().setSpeaking(false);
                    seatInfo.setMicStatus(0);
                    updateVoiceChannelUsers(currentRoom);
                    break;
                }
            }
        }
    }
    
    /**
     * Precondition: currentRoom must be non-null. Seats with a null user or a user id of 0 are not
     * counted. -1 means the room has no seat list, which is distinct from 0 occupied seats.
     */
    public int countSeatedUsers() {
        List<SeatInfo> seats = currentRoom.getSeats();
        if (seats != null) {
            int num = 0;
            for (SeatInfo seatInfo : seats) {
                RoomUser roomUser = seatInfo.getUser();
                // A user id of 0 is the placeholder that updateRoomInfo writes for a vacated seat,
                // so it counts as empty here.
                if (roomUser == null || roomUser.getUserId() == 0) {
                    continue;
                }
                num++;
            }
            return num;
        }
        return -1;
    }
    
    public List<Pair<Integer,String>> getGiftEffectList(){
        // Same gate as getGiftMessages: no effects are returned unless the room is joined and
        // marked ready.
        if (!roomJoined || !ready) {
            return null;
        }
        List<RoomMessage> giftData = giftMessages;
        if (giftData == null) {
            return null;
        }
        int size = giftData.size();
        List<Pair<Integer,String>> effectList = new ArrayList<>();
        if(size > 0){
            // Each gift message's content is cast to ImRoomGiftBean, so the list must hold only
            // gift messages.
            for (RoomMessage roomMessage : giftMessages) {
                ImRoomGiftBean roomGiftBean =
                        (ImRoomGiftBean) roomMessage.getMessageContent();
                if (roomGiftBean.getGift_info() != null
                        && roomGiftBean.getGift_info().getIsEffect() == 1){
                    // For example, gift A with isEffect 1 and num 3, plus gift B with isEffect 0,
                    // yield [(3, A's effect url)]. If no gift has an effect the result is an empty
                    // list, not null.
                    effectList.add(new Pair<>(roomGiftBean.getNum(),roomGiftBean.getGift_info().getEffectUrl()));
                }
            }
            return effectList;
        }
        // Null, rather than an empty list, when there are no gift messages at all.
        return null;
    }

    public List<RoomMessage> getGiftMessages() {
        if (!roomJoined || !ready) {
            return null;
        }
        List<RoomMessage> giftData = giftMessages;
        if (giftData == null) {
            return null;
        }
        return giftMessages;
    }
    
    public synchronized List<RoomUser> getRoomUsers() {
        // Returns the live list rather than a copy, so callers see later changes and must not
        // assume a snapshot.
        if (!roomJoined || !ready || roomUsers == null) {
            return null;
        }
        return roomUsers;
    }
    
    /**
     * Builds a seat user from UserManager's profile. It copies only id, avatar, nickname,
     * birthday, type and vip, so fields such as sign or nick_id stay unset until updateRoomUser
     * fills them.
     */
    public RoomUser buildSelfRoomUser() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        RoomUser self = new RoomUser();
        self.setUserId(userInfo.userId);
        self.setAvatar(userInfo.avatar);
        self.setNickname(userInfo.nickname);
        self.setBirthday(userInfo.birthday);
        self.setType(userInfo.type);
        self.setVip(userInfo.is_vip);
        return self;
    }
    
    public List getMessages() {
        return messages;
    }
    
    public GiftToolsResponse getCachedGiftTools() {
        // Reads the JSON written by cacheGiftTools under the same "ROOM_GIFTS" key. An empty or
        // missing entry yields null.
        String giftsJson = SPUtils.getInstance().getString("ROOM_GIFTS");
        if (TextUtils.isEmpty(giftsJson)) {
            return null;
        }
        GiftToolsResponse giftToolsResponse =
                (GiftToolsResponse) GsonUtil.fromJson(giftsJson, (Type) GiftToolsResponse.class);
        LogUtil.i("voice_room", "取到缓存礼物列表");
        return giftToolsResponse;
    }
    
    public RoomInfo getCurrentRoom() {
        return currentRoom;
    }
    
    public GiftInfo getGiftInfo() {
        return giftInfo;
    }
    
    public boolean isReady() {
        return ready;
    }
    
    public boolean isJoined() {
        return roomJoined;
    }
    
    /**
     * Same rule as isMicOpenForRoom, applied to currentRoom: true only when the user's seat has
     * mic status 1 and open status 1.
     */
    public boolean isMicOpenForSelf() {
        if (currentRoom != null) {
            SeatInfo selfSeat = getSelfSeat(currentRoom);
            if (selfSeat != null && selfSeat.getMicStatus() == 1) {
                if (selfSeat.getOpenStatus() == 1) {
                    //需要打开
                    LogUtil.w("voice_room", "需要打开mic");
                    return true;
                }
            }
        }
        //需要关闭
        LogUtil.w("voice_room", "需要关闭mic");
        return false;
    }
    
    /**
     * Whether the current user holds a seat in the current room.
     */
    public boolean isUserOnSeat() {
        // Passing a null currentRoom is allowed here, because getSelfSeat returns null for it.
        return getSelfSeat(currentRoom) != null;
    }
    
    /**
     * Compares the creator of currentRoom with the logged-in user, so leaveRoom chooses the close
     * or leave endpoint based on currentRoom even when it is given a different room.
     */
    public boolean isRoomOwner() {
        return currentRoom != null && currentRoom.getCreator().getUserId()
                == UserManager.getInstance().getUserInfo().userId;
    }
    
    /**
     * Skips everything when there is no current room. The success and error callbacks are empty,
     * so a failure inside leaveRoom is dropped without reaching the caller.
     */
    public void leaveRoomAsync() {
        if (currentRoom != null) {
            RxTools2Kt.subscribe(new IExec<Boolean>() {
                
                public Boolean execute() throws Exception {
                    leaveRoom(currentRoom);
                    return true;
                }
                
                public void onSuccess(Boolean aBoolean) {
                
                }
                
                public void onError(@NotNull LocaleException e) {
                
                }
            }, RoomManager.class);
            
        }
    }
    
    /**
     * Always throws; the LocaleException wraps a Throwable carrying msg after the message is
     * logged.
     */
    private void throwRoomException(String msg) {
        LocaleException localeException = new LocaleException(new Throwable(msg));
        LogUtil.i("voice_room", "throwException ：" + msg);
        throw localeException;
    }
    
    /**
     * i is a list index, not a seat id; parseRoomInfo sorts seats by id, so the two coincide only
     * when ids run 0, 1, 2 and so on. A negative i is not guarded.
     */
    public SeatInfo getSeatInfo(int i) {
        if (currentRoom != null && i < currentRoom.getSeats().size()) {
            return currentRoom.getSeats().get(i);
        }
        return null;
    }
    
    public void setRoomTitle(String msg) {
        if (currentRoom != null) {
            currentRoom.setAnnouncement(msg);
        }
    }
    
    //坑位是否开启
    public boolean isSeatEnabled(int seatIndex) {
        // Indexes the list by position, so seatIndex must be within the seat list, and a null seat
        // list throws. An open status other than 0 counts as enabled.
        if (currentRoom != null) {
            return currentRoom.getSeats().get(seatIndex).getOpenStatus() != 0;
        }
        return false;
    }
    
    public boolean refuseSeat(long roomId, int setId) {
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/RefuseSit");
        builder.addParam("room_id", roomId);
        builder.addParam("seat_id", setId);
        builder.buildSync(GotSeatBean.class).execute();
        return true;
    }
    
    /**
     * Clears chat messages, pending ids, the tip countdown, gift messages, room users and the
     * wheel, adventure and gift-send managers, then nulls currentRoom. The roomInfo argument is
     * not read.
     */
    private void resetRoomState(RoomInfo roomInfo) {
        messages.clear();
        clearPendingRooms();
        stopCountDown();
        clearGiftMessages();
        WheelGameManager.getInstance().reset();
        clearRoomUsers();
        GameManager.getInstance().clearAdventure();
        RoomGiftSendManager.getInstance().reset();
        // After this, the null checks on currentRoom in the seat helpers turn them into no-ops
        // until the next join.
        this.currentRoom = null;
    }
    
    //发消息给界面刷新事件
    public void postRoomAction(RoomActionEnum roomAction) {
        // The field is stored as well, so a handler message without an action object still
        // delivers the most recent action.
        this.roomAction = roomAction;
        mainHandler.obtainMessage(0, roomAction).sendToTarget();
    }
    
    //加入房间
    public RoomInfo joinRoom(long roomId) {
        //服务端加入房间
        synchronized (this) {
            // The whole join runs under the instance monitor, so it cannot overlap createRoom or
            // another joinRoom call.
            RoomInfo ret = null;
            boolean needEnterRoom = false;
            // Three cases: in another room, leave it first and enter the new one; already in this
            // room, reuse the cached RoomInfo without a server call; in no room, enter.
            if (currentRoom != null) {
                if (currentRoom.getRoomId() != roomId) {
                    needEnterRoom = true;
                    leaveRoom(currentRoom);
                } else if (currentRoom.getRoomId() == roomId) {
                    // ret is always null at this point, so the reuse branch always takes the
                    // cached room.
                    if (ret == null) {
                        ret = currentRoom;
                        needEnterRoom = false;
                    }
                }
            } else {
                needEnterRoom = true;
            }
            if (needEnterRoom) {
                try {
                    RestClientBuilder builder = RestClient.create();
                    builder.addParam("room_id", roomId);
                    builder.setUrl("/matche/voiceRoom/voiceRoomApi/EnterVoiceRoom");
                    // Blocking enter request. The parsed room becomes currentRoom before the chat
                    // room is joined, so seat helpers can already see it while joinExistRoomSync
                    // runs.
                    RoomRes roomRes = builder.buildSync(RoomRes.class).execute();
                    //parse
                    RoomInfo enteredRoom = parseRoomInfo(roomRes);
                    LogUtil.i("voice_room", "加入房间成功：" + roomId);
                    currentRoom = enteredRoom;
                    // postMsg true and fromCreate false: the adventure and wheel game are loaded,
                    // and the welcome message, countdown and notice are scheduled.
                    onRoomJoined(enteredRoom, true, false);
                    ret = enteredRoom;
                } catch (RestException e) {
                    // Only the already-in-another-room code is recovered from; any other
                    // RestException reaches the caller unchanged.
                    if (e.getCode() != roomInOtherErrorCode) {
                        throw e;
                    } else {
                        LogUtil.i("voice_room", "加入的时候发现在其它房间,先查询");
                        // Asks the server which room it thinks the user is in before deciding
                        // whether to leave it.
                        RoomInfo roomInfo = fetchCurrentRoom();
                        if (roomInfo != null) {
                            ret = roomInfo;
                            LogUtil.i("voice_room", "查询到当前房间：" + roomInfo.getRoomId());
                            // If the server's current room is the requested one, ret keeps that
                            // fetched room and is joined below without a second enter request or
                            // an onRoomJoined call.
                            if (roomInfo.getRoomId() != roomId) {
                                //退出
                                leaveRoom(roomInfo);
                                //加入房间
                                RestClientBuilder builder = RestClient.create();
                                builder.addParam("room_id", roomId);
                                builder.setUrl("/matche/voiceRoom/voiceRoomApi/EnterVoiceRoom");
                                RoomRes roomRes = builder.buildSync(RoomRes.class).execute();
                                //parse
                                RoomInfo enteredRoom = parseRoomInfo(roomRes);
                                // Second enter attempt after leaving the other room. A
                                // RestException here is not caught and propagates.
                                ret = enteredRoom;
                                currentRoom = ret;
                                onRoomJoined(enteredRoom, true, false);
                            }
                        } else {
                            //查询空
                            throw e;
                        }
                    }
                }
            }
            //加入融云并获取声音
            return joinExistRoomSync(ret, false);
        }
    }
    
    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }
    
    /**
     * Safe to call repeatedly; the subscriber is always nulled afterwards.
     */
    public void stopCountDown() {
        if (countDownSubscriber != null) {
            countDownSubscriber.unsubscribe();
        }
        countDownSubscriber = null;
    }
    
    //房间用户信息
    public RoomUser updateRoomUser(User user) {
        // Looks for the seat whose user id matches user. It copies only vip, sign, birthday and
        // nick_id onto the seated RoomUser and returns it, or null when the user holds no seat or
        // there is no room.
        RoomUser updated = null;
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            if (seats != null) {
                for (SeatInfo seatInfo : seats) {
                    RoomUser roomUser = seatInfo.getUser();
                    if (roomUser != null && roomUser.getUserId() == user.getUserId()) {
                        roomUser.setVip(user.getVip());
                        roomUser.setSign(user.getSign());
                        roomUser.setBirthday(user.getBirthday());
                        roomUser.setNick_id(user.getNick_id());
                        updated = roomUser;
                        break;
                    }
                }
            }
        }
        return updated;
    }
    
    /**
     * Uses list position. A seat is available only when it has no real user (null or user id 0)
     * and its open status is not 0. An occupied seat always yields false.
     */
    public boolean isSeatAvailable(int position) {
        if (currentRoom != null) {
            SeatInfo seatInfo = currentRoom.getSeats().get(position);
            if (seatInfo.getUser() == null || seatInfo.getUser().getUserId() == 0) {
                return seatInfo.getOpenStatus() != 0;
            }
        }
        return false;
    }
    
    //房间打开麦
    public boolean openMicrophone(long roomId, int seatId) {
        // On a non-null reply the cached seat gets mic status 1, and local audio is enabled when
        // the seat is the current user's. No EventBus event is posted here.
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/OpenMicrophone");
        builder.addParam("room_id", roomId);
        builder.addParam("seat_id", seatId);
        BaseResponse baseResponse = builder.buildSync(BaseResponse.class).execute();
        if (baseResponse != null) {
            activateSeatMic(seatId);
            return true;
        }
        return false;
    }
    
    /**
     * Always returns true; success depends only on GameManager.closeAdventure not throwing.
     */
    public boolean stopGame() {
        GameManager.getInstance().closeAdventure();
        return true;
    }
    
    /**
     * Only empties the seat when it belongs to the current user. Precondition: the seat matching
     * position has a non-null user, since getUser() is dereferenced once the seat id matches.
     */
    public void clearSeatUser(int position) {
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            for (SeatInfo seatInfo : seats) {
                if (seatInfo.getSeatId() == position
                        && userInfo.userId == seatInfo.getUser().getUserId()) {
                    VoiceEngineManager.getInstance().setLocalAudioEnabled(false);
                    seatInfo.setUser(null);
                    break;
                    
                }
            }
        }
    }
    
    /**
     * The server picks the final seat: occupySeat uses the seat id in the reply, which may differ
     * from the seatId requested.
     */
    public boolean autoSit(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/AutoSit");
        builder.addParam("room_id", roomId);
        builder.addParam("seat_id", seatId);
        GotSeatBean response = builder.buildSync(GotSeatBean.class).execute();
        if (response != null) {
            occupySeat(response.getSeat_id());
            notifySeatUpdate();
            return true;
        }
        return false;
    }
    
    /**
     * Returns false only for a null room. Otherwise it either completes the leave and returns
     * true, or throws.
     */
    public boolean leaveRoom(RoomInfo room) {
        if (room == null) {
            return false;
        }
        // The voice engine is released before the chat room is quit, so audio stops even if the
        // quit then fails.
        VoiceEngineManager.getInstance().release();
        // Blocks on rongLock until the library reports back. A failure throws LocaleException
        // before any server leave call, so the server still considers the user in the room.
        RongyunStatus status = quitRongChatRoom(room.getRyId());
        if (!(status.isSuccess())) {
            throwRongyunException(status);
        }
        // The creator closes the room for everyone; other users just leave it.
        if (isRoomOwner()) {
            RestClientBuilder builder = RestClient.create();
            builder.addParam("room_id", room.getRoomId());
            builder.setUrl("/matche/voiceRoom/voiceRoomApi/CloseVoiceRoom");
            builder.buildSync(LeaveVoiceroomResponse.class).execute();
        } else {
            RestClientBuilder builder = RestClient.create();
            builder.addParam("room_id", room.getRoomId());
            builder.setUrl("/matche/voiceRoom/voiceRoomApi/LeaveVoiceRoom");
            builder.buildSync(LeaveVoiceroomResponse.class).execute();
        }
        // Posted before the flags are cleared, but delivered later on the main thread through
        // mainHandler.
        postRoomAction(RoomActionEnum.LEAVE_ROOM);
        roomJoined = false;
        // Resets using currentRoom regardless of which room was passed in.
        resetRoomState(currentRoom);
        return true;
    }
    
    public void clearGiftCache() {
        LogUtil.i("voice_room","清空保存礼物列表");
        SPUtils.getInstance().remove("ROOM_GIFTS");
    }
    
    /**
     * Posting LEAVE_ROOM with no room lets the UI close even when there is nothing to leave; false
     * tells the caller no server call was made.
     */
    public boolean leaveCurrentRoom() {
        //若currentRoom为空不能保证通知界面关闭，需手动提交一次关闭动作
        if (currentRoom != null) {
            leaveRoom(currentRoom);
            return true;
        }
        // Without a room, listeners are still told to leave so a stale room screen can close.
        postRoomAction(RoomActionEnum.LEAVE_ROOM);
        return false;
    }
    
    /**
     * Used when the server already ended or kicked the user. It posts CLOSE_ROOM with room id 0
     * first, then tears down the audio and chat room without any server leave request.
     */
    public void forceCloseRoom() {
        //发送主播结束房间的通知消息
        postRoomOperation(RoomOperation.CLOSE_ROOM, null, 0);
        // Errors from the engine release or the chat-room quit are swallowed so the local reset
        // below always runs.
        RxTools2Kt.subscribe(new IExec<Object>() {
            
            public Object execute() throws Exception {
                try {
                    VoiceEngineManager.getInstance().release();
                    if (currentRoom != null) {
                        quitRongChatRoom(currentRoom.getRyId());
                    }
                } catch (Exception e) {
                }
                // Same tail as leaveRoom: notify listeners, clear the joined flag, reset the
                // shared state.
                postRoomAction(RoomActionEnum.LEAVE_ROOM);
                roomJoined = false;
                resetRoomState(currentRoom);
                return true;
            }
            
            public void onSuccess(Object o) {
            
            }
            
            public void onError(@NotNull LocaleException e) {
            
            }
        });
        
    }
    
    /**
     * Returns true whether or not the reply is null; only the local openStatus change depends on
     * it.
     */
    public boolean closeSeat(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/CloseSeat");
        builder.addParam("room_id", roomId);
        builder.addParam("seat_id", seatId);
        BaseResponse baseResponse = builder.buildSync(BaseResponse.class).execute();
        if (baseResponse != null) {
            closeSeatLocal(seatId);
        }
        // Callers cannot detect a null reply from this return value.
        return true;
    }
    
    /**
     * Merges a server snapshot into currentRoom in place instead of replacing it, so existing
     * SeatInfo and RoomUser objects, and flags such as speaking, survive for seats whose user did
     * not change.
     */
    public synchronized void updateRoomInfo(RoomInfo newRoomInfo) {
        if (newRoomInfo == null || currentRoom == null) {
            return;
        }
        // The announcement, name and online count are copied over; other room fields stay as
        // cached.
        currentRoom.setAnnouncement(newRoomInfo.getAnnouncement());
        currentRoom.setName(newRoomInfo.getName());
        currentRoom.setOnlineNum(newRoomInfo.getOnlineNum());
        List<SeatInfo> oldSeats = currentRoom.getSeats();
        if (oldSeats != null) {
            // Driven by the old seat list: seats only present in newRoomInfo are ignored, and old
            // seats with no match keep their state.
            for (SeatInfo oldSeat : oldSeats) {
                //找到newRoomInfo中的对应新的状态信息
                SeatInfo newSeatInfo = getSeatByIndex(oldSeat.getSeatId(), newRoomInfo);
                if (newSeatInfo != null) {
                    oldSeat.setMicStatus(newSeatInfo.getMicStatus()); //更新麦上状态
                    oldSeat.setOpenStatus(newSeatInfo.getOpenStatus());//更新开放状态
                    oldSeat.setSeatFlag(newSeatInfo.getSeatFlag());
                    //更新坑位的用户信息
                    UserBase userBase = oldSeat.getUser();
                    RoomUser newUser = newSeatInfo.getUser();
                    // Cases: new real user and old user differ or are absent, then the user is
                    // replaced. Same user id, the old object is kept. No user in the snapshot, the
                    // old user's id is set to 0, which marks the seat empty.
                    if (newUser != null && newUser.getUserId() != 0L) {
                        if (userBase != null) {
                            if (userBase.getUserId() != newUser.getUserId()) {
                                oldSeat.setUser(newUser);
                            }
                        } else {
                            oldSeat.setUser(newUser);
                        }
                    } else {
                        if (userBase != null) {
                            userBase.setUserId(0);
                        }
                    }
                }
            }
        }
        // Posted on every call past the null checks, even when nothing changed.
        RoomInfoChangeEvent event = new RoomInfoChangeEvent();
        EventBus.getDefault().post(event);
    }
    
    /**
     * Position-indexed counterpart of isSeatAvailable: a seat counts as occupied only with a
     * non-null user whose id is not 0.
     */
    public boolean hasSeatUser(int position) {
        if (currentRoom != null) {
            SeatInfo seatInfo = currentRoom.getSeats().get(position);
            if (seatInfo.getUser() != null && seatInfo.getUser().getUserId() != 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Two passes. The first counts seats with a user, mic status 1 and open status 1, the second
     * fills an exact-size array. With no such seats the engine is not called at all.
     */
    private void updateVoiceChannelUsers(RoomInfo currentRoom) {
        if (currentRoom == null) {
            return;
        }
        List<SeatInfo> seats = currentRoom.getSeats();
        if (seats != null) {
            // For example, seats (user 5, mic 1, open 1), (user 6, mic 0, open 1) and (user 8, mic
            // 1, open 1) give the array [5, 8].
            int validSeats = 0;
            for (SeatInfo seatInfo : seats) {
                if (seatInfo.getUser() != null && seatInfo.getMicStatus() == 1
                        && seatInfo.getOpenStatus() == 1) {
                    validSeats++;
                }
            }
            if (validSeats > 0) {
                long[] speakerIds = new long[validSeats];
                int index = 0;
                for (SeatInfo seatInfo : seats) {
                    UserBase userInfo = seatInfo.getUser();
                    if (userInfo != null && seatInfo.getMicStatus() == 1
                            && seatInfo.getOpenStatus() == 1) {
                        speakerIds[index++] = userInfo.getUserId();
                    }
                }
                // The same user list that decides who is heard is passed on every seat change that
                // calls this method.
                VoiceEngineManager.getInstance().muteUsers(speakerIds);
            }
        }
    }
    
    /**
     * On success the local seat is emptied whatever user it held, and local audio is disabled when
     * the kicked user is the current user.
     */
    public boolean kickOutSeat(long roomId, int seatId, long userId) {
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/KickOutSeat");
        builder.addParam("room_id", roomId);
        builder.addParam("sitting_user_id", userId);
        builder.addParam("seat_id", seatId);
        BaseResponse baseResponse = builder.buildSync(BaseResponse.class).execute();
        if (baseResponse != null) {
            // The local update uses the ids passed in, not anything from the reply.
            kickSeatUser(seatId, userId);
            notifySeatUpdate();
            return true;
        }
        return false;
    }
    
    //注意返回的seatId可能为0,区分返回为空
    public SeatInfo getSeatByUserId(long id) {
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            if (seats != null) {
                for (SeatInfo seatInfo : seats) {
                    UserBase userInfo = seatInfo.getUser();
                    if (userInfo != null && userInfo.getUserId() == id) {
                        return seatInfo;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Like closeSeat, it returns true regardless of the reply; only openSeatLocal depends on a
     * non-null response.
     */
    public boolean openSeat(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/OpenSeat");
        builder.addParam("room_id", roomId);
        builder.addParam("seat_id", seatId);
        BaseResponse baseResponse = builder.buildSync(BaseResponse.class).execute();
        if (baseResponse != null) {
            openSeatLocal(seatId);
        }
        return true;
    }
    
    /**
     * Checks the state twice, because the room may be left between the check and the new thread's
     * run. The local stream is muted only when the user's mic is open, and remote audio is muted
     * always.
     */
    public void muteRoomAudio() {
        if (currentRoom != null && roomJoined) {
            new Thread(new Runnable() {
                @Override public void run() {
                    if (currentRoom != null && roomJoined) {
                        if (isMicOpenForSelf()) {
                            VoiceEngineManager.getInstance().muteLocalAudio(true);
                        }
                        VoiceEngineManager.getInstance().muteRemoteAudio(true);
                    }
                }
            }).start();
            
        }
    }
    
    /**
     * Linear scan by the logged-in user's id. It returns the first match, or null for a null room,
     * no seats or no seat held.
     */
    public SeatInfo getSelfSeat(RoomInfo roomInfo) {
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            if (seats != null) {
                for (SeatInfo seatInfo : seats) {
                    UserBase userInfo = seatInfo.getUser();
                    if (userInfo != null && userInfo.getUserId()
                            == UserManager.getInstance().getUserInfo().userId) {
                        return seatInfo;
                    }
                }
            }
        }
        return null;
    }
    
    //创建新房间
    public RoomInfo createRoom(String roomName, int categoryType, int needSeat) {
        //服务端加入房间
        synchronized (this) {
            // The existing room is left only when it is both cached and joined; a cached but
            // unjoined room is not left here.
            if (currentRoom != null && roomJoined) {
                leaveRoom(currentRoom);
            }
            RoomRes roomResPo = null;
            try {
                RestClientBuilder builder = RestClient.create();
                // The name is cut to at most 20 chars: a 25-char name sends its first 20, and a
                // 12-char name is sent whole. A null roomName throws NullPointerException.
                builder.addParam("name",
                        roomName.subSequence(0, Math.min(roomName.length(), 20)));
                builder.addParam("category", categoryType);
                builder.addParam("need_apply_microphone", needSeat);
                builder.setUrl("/matche/voiceRoom/voiceRoomApi/CreateVoiceRoom");
                roomResPo = builder.buildSync(RoomRes.class).execute();
            } catch (RestException e) {
                // Same recovery as joinRoom: leave the server's current room once and retry the
                // create; other codes, or no current room, rethrow.
                if (e.getCode() != roomInOtherErrorCode) {
                    throw e;
                } else {
                    LogUtil.i("voice_room", "创建的时候发现在其它房间,先查询");
                    RoomInfo roomInfo = fetchCurrentRoom();
                    if (roomInfo != null) {
                        LogUtil.i("voice_room", "查询到当前房间：" + roomInfo.getRoomId());
                        //退出
                        leaveRoom(roomInfo);
                        //加入房间
                        RestClientBuilder builder = RestClient.create();
                        builder.addParam("name",
                                roomName.subSequence(0, Math.min(roomName.length(), 20)));
                        builder.addParam("category", categoryType);
                        builder.addParam("need_apply_microphone", needSeat);
                        builder.setUrl("/matche/voiceRoom/voiceRoomApi/CreateVoiceRoom");
                        roomResPo = builder.buildSync(RoomRes.class).execute();
                    } else {
                        //查询空
                        throw e;
                    }
                }
            }
            // roomResPo is set on every path that reaches here, because every failure path
            // rethrows.
            RoomInfo roomInfo = parseRoomInfo(roomResPo);
            LogUtil.i("voice_room", "创建房间成功：" + roomInfo.getRoomId());
            if (roomInfo != null) {
                // Unlike joinRoom, a create joins a fresh chat room with joinRongChatRoom rather
                // than joinExistRongChatRoom.
                RongyunStatus rong = joinRongChatRoom(roomInfo.getRyId());
                if (!rong.isSuccess()) {
                    throwRongyunException(rong);
                }
                LogUtil.i("voice_room", "加入融云房间成功,id：" + roomInfo.getRyId());
                // The voice engine channel name is the numeric room id as a string, for example
                // room 1024 joins channel "1024".
                VoiceEngineManager.getInstance()
                        .joinRoom(roomInfo.getAgoraToken(),
                                String.valueOf(roomInfo.getRoomId()));
                LogUtil.i("voice_room", "加入声网房间成功,id：" + roomInfo.getRyId());
                // The joined flag and currentRoom are set before onRoomJoined, so its background
                // tasks see the new room.
                roomJoined = true;
                currentRoom = roomInfo;
                // fromCreate true skips loading the adventure and wheel game.
                onRoomJoined(roomInfo, true, true);
                postRoomAction(RoomActionEnum.JOINED_ROOM);
                return roomInfo;
            } else {
                throwRoomException("create failed");
            }
            return null;
        }
    }
    
    /**
     * Blocking wrapper around RongIMClient.quitChatRoom. status.code 0 means no answer yet.
     * Success writes 80000, which isSuccess tests, and errors write the library's error value.
     */
    public RongyunStatus quitRongChatRoom(String ryId) {
        final RongyunStatus status = new RongyunStatus();
        // Holding rongLock while registering makes the callbacks block until wait() below releases
        // the monitor, so a notifyAll cannot fire before the caller starts waiting.
        synchronized (rongLock) {
            RongIMClient.getInstance().quitChatRoom(ryId, new RongIMClient.OperationCallback() {
                @Override public void onError(final RongIMClient.ErrorCode code) {
                    // The error path sets the status on the main looper, so this call only returns
                    // after the main thread processes that runnable.
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            status.setCode(code.getValue());
                            status.setMessage(code.getMessage());
                            synchronized (rongLock) {
                                rongLock.notifyAll();
                            }
                        }
                    });
                    
                }
                
                @Override public void onSuccess() {
                    // The success code is written before notifyAll, so the waiting loop sees a
                    // non-zero code when it wakes.
                    status.setCode(80000);
                    synchronized (rongLock) {
                        rongLock.notifyAll();
                    }
                }
            });
            try {
                // Looping on the code also covers spurious wakeups and notifyAll calls meant for
                // another wrapper sharing rongLock. An interrupt ends the wait and returns the
                // status as it stands, possibly still 0.
                while (status.getCode() == 0) {
                    rongLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return status;
        }
    }
    
    /**
     * Fetches and parses a room by id without touching currentRoom or the join state.
     */
    public RoomInfo getRoomInfo(long id) {
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/GetRoomInfo");
        builder.addParam("room_id", id);
        RoomRes roomRes = builder.buildSync(RoomRes.class).execute();
        return parseRoomInfo(roomRes);
    }
    
    /**
     * Removing a listener that was never added does nothing.
     */
    public synchronized void removeActionListener(IRoomActionListener listener) {
        if (actionListeners != null) {
            actionListeners.remove(listener);
        }
    }
    
    /**
     * Despite the name, this looks only at mic status: a seat with mic status 1 is taken even
     * without a user, and an occupied seat with mic status 0 is not.
     */
    public boolean isSeatTaken(int seatId) {
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            if (seats != null) {
                for (SeatInfo seatInfo : seats) {
                    if (seatInfo.getSeatId() == seatId) {
                        if (seatInfo.getMicStatus() == 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * User id 0 means no preselected recipient, so the panel opens at position 0.
     */
    public void openGiftPanel(Context context) {
        openGiftPanelForUser(context, 0);
    }
    
    /**
     * Only leaves when a room is cached and joined; nothing is re-entered in this method.
     */
    public void refreshRoom() {
        if (currentRoom != null && roomJoined) {
            leaveRoom(currentRoom);
        }
    }
    
    /**
     * Same blocking pattern as quitRongChatRoom, but it joins the chat room, creating it when
     * missing. The status is logged after rongLock is released.
     */
    private RongyunStatus joinRongChatRoom(String ryId) {
        final RongyunStatus ret = new RongyunStatus();
        synchronized (rongLock) {
            RongIMClient.getInstance().joinChatRoom(ryId, 1,
                    new RongIMClient.OperationCallback() {
                        @Override
                        public void onError(final RongIMClient.ErrorCode code) {
                            mainHandler.post(new Runnable() {
                                @Override public void run() {
                                    ret.setCode(code.getValue());
                                    ret.setMessage(code.getMessage());
                                    synchronized (rongLock) {
                                        rongLock.notifyAll();
                                    }
                                }
                            });
                            
                        }
                        
                        @Override public void onSuccess() {
                            ret.setCode(80000);
                            synchronized (rongLock) {
                                rongLock.notifyAll();
                            }
                        }
                    });
            try {
                while (ret.getCode() == 0) {
                    rongLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        LogUtil.i("voice_room",
                "融云房间加入" + (ret.isSuccess() ? "成功" : "失败") + " ryId：" + ryId);
        return ret;
    }
    
    /**
     * Maps a seat id to its list position. It returns 0 both for the first seat and when the id is
     * not found, so callers cannot tell those apart.
     */
    public int getSeatPosition(int seatId) {
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            if (seats != null) {
                int pos = 0;
                for (SeatInfo seatInfo : seats) {
                    if (seatInfo.getSeatId() == seatId) {
                        return pos;
                    }
                    pos++;
                }
            }
        }
        return 0;
    }
    
    /**
     * Requires both mic status 1 and open status 1 on the user's own seat; any other state,
     * including no seat, means the microphone should be closed.
     */
    public boolean isMicOpenForRoom(RoomInfo roomInfo) {
        if (roomInfo != null) {
            SeatInfo selfSeat = getSelfSeat(roomInfo);
            if (selfSeat != null && selfSeat.getMicStatus() == 1) {
                if (selfSeat.getOpenStatus() == 1) {
                    //需要打开
                    LogUtil.w("voice_room", "需要打开mic");
                    return true;
                }
            }
        }
        //需要关闭
        LogUtil.w("voice_room", "需要关闭mic");
        return false;
    }
    
    /**
     * Inverse of muteRoomAudio, with the same re-check on the new thread.
     */
    public void unmuteRoomAudio() {
        if (currentRoom != null && roomJoined) {
            new Thread(new Runnable() {
                @Override public void run() {
                    if (currentRoom != null && roomJoined) {
                        if (isMicOpenForSelf()) {
                            VoiceEngineManager.getInstance().muteLocalAudio(false);
                        }
                        VoiceEngineManager.getInstance().muteRemoteAudio(false);
                    }
                }
            }).start();
        }
    }
    
    //关闭麦
    public boolean closeMicrophone(long roomId, int seatId) {
        // On a non-null reply the cached seat's mic status becomes 0, its user stops speaking, and
        // local audio is disabled when the seat is the current user's.
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/CloseMicrophone");
        builder.addParam("room_id", roomId);
        builder.addParam("seat_id", seatId);
        BaseResponse baseResponse = builder.buildSync(BaseResponse.class).execute();
        if (baseResponse != null) {
            closeSeatMicLocal(seatId);
            return true;
        }
        return false;
    }
    
    /**
     * Every caller in this class passes postMsg true. Quick work runs on the calling thread, slow
     * work on a new thread.
     */
    private void onRoomJoined(final RoomInfo roomInfo, final boolean postMsg,
            boolean fromCreate) {
        //不是创建房间
        if (!fromCreate) {
            // Skipped on create, since a newly made room has no running adventure or wheel game to
            // load.
            GameManager.getInstance().fetchAdventure(false);
            WheelGameManager.getInstance().loadGame();
        }
        // Runs on the caller's thread, so it reads currentRoom as it is now, not the roomInfo
        // argument.
        if (postMsg) {
            scheduleWebLinkPost();
        }
        //处理一些耗时的逻辑
        new Thread(() -> {
            // Any exception in the welcome message, countdown or coin refresh is only logged, so a
            // failed coin refresh cannot cancel the room notice below.
            try {
                if (postMsg) {
                    postWelcomeMessage();
                    // The owner gets no tip countdown, only other users do.
                    if (!isRoomOwner()) {
                        startCountDown();
                    }
                }
                //拉取房间钻石
                roomInfo.refreshCoins();
            } catch (Exception e) {
                LogUtil.i("room_task", "", e);
            }
            // The one-second pause lets the welcome message reach the list first; the notice is
            // then added on the main thread.
            if (postMsg) {
                try {
                    Thread.sleep(1000);
                    mainHandler.post(() -> sendRoomNotice(roomInfo));
                } catch (InterruptedException e) {
                    
                }
            }
        }).start();
        
    }
    
    /**
     * Always throws a LocaleException carrying the library's code and message; code 30001 gets the
     * localized network-error text instead.
     */
    private void throwRongyunException(RongyunStatus rong) {
        rong.applyNetworkErrorMessage();
        LocaleException localeException = new LocaleException(new Throwable());
        localeException.setCode(rong.getCode());
        localeException.setMessage(rong.getMessage());
        LogUtil.i("voice_room", "throwRongyunException ：" + rong);
        throw localeException;
    }
    
    /**
     * Joins the chat room first, then the voice engine. If the chat room does not exist, it falls
     * back to joinRongChatRoom, which creates it. Any chat-room failure throws LocaleException
     * before the voice engine is touched.
     */
    private RoomInfo joinExistRoomSync(RoomInfo roomInfo, boolean setMicState) {
        LogUtil.i("voice_room", "joinExistRoomSync start：" + roomInfo + "  " + setMicState);
        if (roomInfo != null) {
            // The existing-room variant is tried first so a client does not create a chat room the
            // server no longer tracks unless the library reports it missing.
            RongyunStatus rong =
                    joinExistRongChatRoom(roomInfo.getRyId());
            if (rong.isSuccess()) {
                LogUtil.i("voice_room",
                        "加入融云房间成功，融云id：" + roomInfo.getRyId());
                VoiceEngineManager.getInstance()
                        .joinRoom(roomInfo.getAgoraToken(),
                                String.valueOf(roomInfo.getRoomId()));
                LogUtil.i("voice_room", "加入声网房间成功");
                // joinRoom passes false, so the engine's local audio state is not changed here on
                // that path.
                if (setMicState) {
                    VoiceEngineManager.getInstance()
                            .setLocalAudioEnabled(isMicOpenForRoom(roomInfo));
                }
                // Sets the audible speakers from the seats before the UI is told the room is
                // joined.
                updateVoiceChannelUsers(roomInfo);
                postRoomAction(RoomActionEnum.JOINED_ROOM);
                roomJoined = true;
                currentRoom = roomInfo;
                return roomInfo;
            } else if (rong.isRoomNotExist()) {
                // Second attempt; a failure here throws with the second attempt's status, not the
                // first.
                LogUtil.i("voice_room", "融云房间不存在，重新建一个房间");
                RongyunStatus joinrong =
                        joinRongChatRoom(roomInfo.getRyId());
                if (joinrong.isSuccess()) {
                    VoiceEngineManager.getInstance()
                            .joinRoom(roomInfo.getAgoraToken(),
                                    String.valueOf(roomInfo.getRoomId()));
                    if (setMicState) {
                        VoiceEngineManager.getInstance()
                                .setLocalAudioEnabled(isMicOpenForRoom(roomInfo));
                    }
                    updateVoiceChannelUsers(roomInfo);
                    postRoomAction(RoomActionEnum.JOINED_ROOM);
                    roomJoined = true;
                    currentRoom = roomInfo;
                    return roomInfo;
                } else {
                    throwRongyunException(joinrong);
                }
            } else {
                // Any other library error on the first attempt throws immediately.
                throwRongyunException(rong);
            }
        } else {
            // A null room means neither the server enter nor the current-room lookup produced one.
            throwRoomException("join failed");
        }
        return null;
    }
    
    //同意上麦
    public boolean applySet(long roomId, long setUserId, int seatId) {
        // Accepts a seat request by sending action 1 for setUserId. Only the reply's presence
        // decides the result, and no local seat state changes.
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/ApplySet");
        builder.addParam("room_id", roomId);
        builder.addParam("set_user_id", setUserId);
        builder.addParam("seat_id", seatId);
        builder.addParam("action", 1);
        AcceptApplySeatResponse baseResponse =
                builder.buildSync(AcceptApplySeatResponse.class).execute();
        if (baseResponse != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Like autoSit, the seat taken locally is the one in the server's reply.
     */
    public boolean agreeSit(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/AgreeSit");
        builder.addParam("room_id", roomId);
        builder.addParam("seat_id", seatId);
        GotSeatBean response = builder.buildSync(GotSeatBean.class).execute();
        if (response != null) {
            occupySeat(response.getSeat_id());
            notifySeatUpdate();
            return true;
        }
        return false;
    }
    
    /**
     * No parameters; the reply object is returned as parsed.
     */
    public VoiceRoomBannerInfo getBannerInfo() {
        RestClientBuilder builder = RestClient.create();
        builder.setUrl("matche/voiceRoom/voiceRoomApi/GetVoiceBannerList");
        VoiceRoomBannerInfo voiceRoomBannerInfo =
                (VoiceRoomBannerInfo) builder.buildSync(VoiceRoomBannerInfo.class).execute();
        return voiceRoomBannerInfo;
    }
    
    /**
     * Same endpoint as fetchCurrentRoom, with slave_id added to ask about another user's room.
     */
    public RoomInfo getCurrentRoomBySlave(long slaveId) {
        RestClientBuilder builder = RestClient.create();
        builder.addParam("slave_id", slaveId);
        builder.setUrl("/matche/voiceRoom/voiceRoomApi/GetCurrentRoom");
        RoomRes roomRes = builder.buildSync(RoomRes.class).execute();
        return parseRoomInfo(roomRes);
    }
    
    /**
     * Converts the server room into a RoomInfo whose seat list is sorted by ascending seat id.
     * Precondition: roomRes and its room info are non-null.
     */
    public RoomInfo parseRoomInfo(RoomRes roomRes) {
        ResRoomInfo resRoomInfo = roomRes.getResRoomInfo();
        List<SeatInfo> seats = new ArrayList<>();
        int maxSeatId = 0;
        // Each ResSeatInfo is mapped field by field, and the user object is passed through as is.
        for (ResSeatInfo resSeatInfo : resRoomInfo.getSeatInfos()) {
            maxSeatId = Math.max(maxSeatId, resSeatInfo.getSeatId());
            seats.add(new SeatInfo(resSeatInfo.getSeatId(), resSeatInfo.getIsOpen(),
                    resSeatInfo.getStatus(), resSeatInfo.getIsOwner(),
                    resSeatInfo.getUser()));
        }
        //排序
        Collections.sort(seats, new Comparator<SeatInfo>() {
            // Plain ascending order: ids [3, 1, 2] become [1, 2, 3], and equal ids return 0 so
            // their relative order is kept.
            @Override public int compare(SeatInfo o1, SeatInfo o2) {
                return o1.getSeatId() == o2.getSeatId() ? 0 :
                        ((o1.getSeatId() > o2.getSeatId()) ? 1 : -1);
            }
        });
        RoomInfo roomInfo = resRoomInfo.toRoomInfo(seats);
        // Side effect: every parse, including lookups that do not join a room, overwrites the
        // wheel game config.
        WheelGameManager.getInstance().setConfig(roomInfo.getWheelGameCfg());
        return roomInfo;
    }
    
    /**
     * Blocking wrapper around joinExistChatRoom, with the same status and wait scheme as
     * quitRongChatRoom. It fails with the not-exist code instead of creating the room, which
     * joinExistRoomSync checks.
     */
    public RongyunStatus joinExistRongChatRoom(String ryId) {
        final RongyunStatus ret = new RongyunStatus();
        synchronized (rongLock) {
            RongIMClient.getInstance().joinExistChatRoom(ryId, 1,
                    new RongIMClient.OperationCallback() {
                        @Override
                        public void onError(final RongIMClient.ErrorCode code) {
                            mainHandler.post(new Runnable() {
                                @Override public void run() {
                                    ret.setCode(code.getValue());
                                    ret.setMessage(code.getMessage());
                                    synchronized (rongLock) {
                                        rongLock.notifyAll();
                                    }
                                }
                            });
                            
                        }
                        
                        @Override public void onSuccess() {
                            ret.setCode(80000);
                            synchronized (rongLock) {
                                rongLock.notifyAll();
                            }
                        }
                    });
            try {
                while (ret.getCode() == 0) {
                    rongLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        LogUtil.i("voice_room",
                "融云房间加入" + (ret.isSuccess() ? "成功" : "失败") + " ryId：" + ryId);
        return ret;
    }
    
    /**
     * A plain EventBus post on the caller's thread; user may be null, as in closeRoomOnOvertime
     * and forceCloseRoom.
     */
    public void postRoomOperation(RoomOperation operation, RoomUser user, long roomId) {
        RoomOperationEvent roomOperationEvent = new RoomOperationEvent();
        roomOperationEvent.setOperation(operation);
        roomOperationEvent.setRoomId(roomId);
        roomOperationEvent.setUser(user);
        EventBus.getDefault().post(roomOperationEvent);
    }
    
    /**
     * position is a seat id, not a list index. Unlike clearSeatUser, it empties the seat whoever
     * sits there.
     */
    public void kickSeatUser(int position, long userId) {
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            for (SeatInfo seatInfo : seats) {
                if (seatInfo.getSeatId() == position) {
                    //userId是当前用户则本地静音
                    if (userId == UserManager.getInstance().getUserInfo().userId) {
                        // Only the kicked user's own device disables its microphone.
                        VoiceEngineManager.getInstance().setLocalAudioEnabled(false);
                    }
                    seatInfo.setUser(null);
                    updateVoiceChannelUsers(currentRoom);
                    break;
                    
                }
            }
        }
    }
    
    /**
     * Counterpart of openSeatLocal: openStatus 0 makes isSeatEnabled false and isSeatAvailable
     * false for this seat.
     */
    public void closeSeatLocal(int seatIndex) {
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            for (SeatInfo seatInfo : seats) {
                if (seatInfo.getSeatId() == seatIndex) {
                    seatInfo.setOpenStatus(0);
                    break;
                    
                }
            }
        }
    }
    
    /**
     * Posts a RoomSeatSpeakerEvent only when the flag actually changes, so repeated reports of the
     * same state produce no events.
     */
    public void setSpeaking2(long userId, boolean isSpeaking) {
        if (currentRoom != null) {
            // pos counts list positions, so the event carries the seat's list index; for example,
            // a user on the third seat in the list gives index 2.
            int pos = 0;
            List<SeatInfo> seats = currentRoom.getSeats();
            for (SeatInfo seatInfo : seats) {
                RoomUser roomUser = seatInfo.getUser();
                if (roomUser != null && roomUser.getUserId() == userId) {
                    if (isSpeaking) {
                        if (!roomUser.isSpeaking()) {
                            roomUser.setSpeaking(true);
                            RoomSeatSpeakerEvent roomSeatSpeakerEvent =
                                    new RoomSeatSpeakerEvent();
                            roomSeatSpeakerEvent.setSeatIndex(pos);
                            EventBus.getDefault().post(roomSeatSpeakerEvent);
                        }
                    } else {
                        if (roomUser.isSpeaking()) {
                            roomUser.setSpeaking(false);
                            RoomSeatSpeakerEvent roomSeatSpeakerEvent =
                                    new RoomSeatSpeakerEvent();
                            roomSeatSpeakerEvent.setSeatIndex(pos);
                            EventBus.getDefault().post(roomSeatSpeakerEvent);
                        }
                    }
                }
                pos++;
            }
        }
    }
    
    /**
     * Replaces, rather than adds to, the engine's listener via setEngineListener.
     */
    public void addVoiceListener(VoiceEngineListener listener) {
        VoiceEngineManager.getInstance().setEngineListener(listener);
    }
    
    /**
     * Nothing is posted for a null room or an empty announcement. Otherwise the notice is stored
     * in messages and also posted to EventBus.
     */
    public void sendRoomNotice(RoomInfo roomInfo) {
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.getAnnouncement())) {
            RoomMessageEvent roomMessageEvent = new RoomMessageEvent();
            RoomMessage roomMessage = new RoomMessage();
            roomMessage.setType(1);
            roomMessage.setTextContent(roomInfo.getAnnouncement());
            roomMessage.setNotifyAction(5);
            roomMessageEvent.setRoomMessage(roomMessage);
            addMessage(roomMessage);
            EventBus.getDefault().post(roomMessageEvent);
        }
    }
    
    /**
     * All seats held by userId are flagged for animation. dataId ends as the list index of the
     * last match, or 0 when none matches; the event is posted either way.
     */
    public void playGameGift(long userId, String imageUrl, String animeUrl) {
        if (currentRoom != null) {
            List<SeatInfo> seats = currentRoom.getSeats();
            int dataId = 0;
            for (int i = 0; i < seats.size(); i++) {
                SeatInfo seatInfo = seats.get(i);
                RoomUser roomUser = seatInfo.getUser();
                if (roomUser != null && roomUser.getUserId() == userId) {
                    roomUser.setPlayAnimation(true);
                    roomUser.setAnimationUrl(animeUrl);
                    roomUser.setResultImageUrl(imageUrl);
                    dataId = i;
                }
            }
            GameGiftEvent gameGiftEvent = new GameGiftEvent();
            gameGiftEvent.setGiftId(dataId);
            EventBus.getDefault().post(gameGiftEvent);
        }
    }
    
    /**
     * Unsynchronized append to the shared chat list.
     */
    public void addMessage(RoomMessage roomMessage) {
        messages.add(roomMessage);
    }
    
    /**
     * Delegates to the room; ignored when no room is cached.
     */
    public synchronized void updateRoomStats(long roomId, long coins, long lastTime) {
        if (currentRoom != null) {
            currentRoom.onCoinsUpdated(roomId, coins, lastTime);
        }
    }
    
    /**
     * Finds the seat with seatId in another RoomInfo, or returns null; used by updateRoomInfo to
     * pair old and new seats by id rather than position.
     */
    private SeatInfo getSeatByIndex(int seatId, RoomInfo newRoomInfo) {
        if (newRoomInfo != null) {
            List<SeatInfo> newSeats = newRoomInfo.getSeats();
            if (newSeats != null) {
                for (SeatInfo newSeatInfo : newSeats) {
                    if (newSeatInfo.getSeatId() == seatId) {
                        return newSeatInfo;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Returns true only for the closed or kicked codes, after starting forceCloseRoom; other codes
     * are left to the caller.
     */
    public boolean handleRoomException(LocaleException e) {
        if (e.getCode() == closedErrorCode || e.getCode() == kickedErrorCode) {
            forceCloseRoom();
            return true;
        }
        return false;
    }
    
    //缓存礼物列表
    public void cacheGiftTools(GiftToolsResponse giftToolsResponse) {
        // A null response leaves any earlier cache in place.
        if (giftToolsResponse != null) {
            LogUtil.i("voice_room","保存礼物列表");
            SPUtils.getInstance().put("ROOM_GIFTS", GsonUtil.toJson(giftToolsResponse));
        }
    }
    
    /**
     * Opens the gate that getGiftMessages, getGiftEffectList and getRoomUsers check together with
     * roomJoined.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
    
    /**
     * The web link's delay is in seconds: a delay of 5 posts the message after 5000 ms. A link
     * with an empty url is never scheduled.
     */
    private void scheduleWebLinkPost() {
        if (currentRoom != null) {
            final WebLink webLink = currentRoom.getWebLink();
            if (webLink != null && !TextUtils.isEmpty(webLink.getLinkUrl())) {
                // postWebLinkMessage re-checks currentRoom when it fires, so leaving the room
                // before the delay ends drops the message.
                mainHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        postWebLinkMessage();
                    }
                }, webLink.getDelayTime() * 1000);
            }
        }
    }
    
    private void startCountDown() {
        if (countDownSubscriber != null) {
            countDownSubscriber.unsubscribe();
        }
        
        // Counts down from 15 through RxTools; only completion does something, and only if a room
        // is still joined at that moment.
        countDownSubscriber = RxTools.countDown(15, new RxTools.IRxCountDown() {
            @Override public void onTick(int rest) {
            }
            
            @Override public void onError() {
            }
            
            @Override public void onStart() {
            }
            
            // Adds the tip message after the full countdown unless stopCountDown unsubscribed
            // first, which resetRoomState does.
            @Override public void onComplete() {
                if (currentRoom != null && roomJoined) {
                    postRoomTipMessage();
                }
            }
        });
    }
    
    /**
     * Message type 4 carries no text; it is added to the chat list and announced to EventBus.
     */
    private void postRoomTipMessage() {
        RoomMessage roomMessage = new RoomMessage();
        roomMessage.setType(4);
        messages.add(roomMessage);
        RoomMessageEvent event = new RoomMessageEvent();
        event.setRoomMessage(roomMessage);
        EventBus.getDefault().post(event);
    }
    
    /**
     * Stored in the message list without an EventBus post, so it appears when the list is next
     * read.
     */
    private void postWebLinkMessage() {
        if (currentRoom != null && currentRoom.getWebLink() != null) {
            RoomMessage roomMessage = new RoomMessage();
            roomMessage.setType(8);
            roomMessage.setmWebLink(currentRoom.getWebLink());
            messages.add(roomMessage);
        }
    }
    
    /**
     * Built on a worker thread in onRoomJoined but inserted at index 0 on the main thread, so the
     * welcome message comes before anything already in the list.
     */
    private void postWelcomeMessage() {
        RoomMessage roomMessage = new RoomMessage();
        roomMessage.setType(3);
        roomMessage.setTextContent(KlCore.getContext().getString(R.string.voiceroom_welcome));
        mainHandler.post(() -> messages.add(0, roomMessage));
    }
    
    /**
     * With no room cached, it posts LEAVE_ROOM so a stale screen closes instead of opening the
     * chat.
     */
    public void openRoomChat(Context context) {
        if (currentRoom != null) {
            ARouter.getInstance()
                    .build("/message/voiceroom")
                    .navigation(context);
        } else {
            postRoomAction(RoomActionEnum.LEAVE_ROOM);
        }
    }
    
    public void release() {
    
    }
    
    /**
     * Listeners are called on the main thread for every RoomActionEnum posted through
     * postRoomAction.
     */
    public void addActionListener(IRoomActionListener listener) {
        if (actionListeners != null) {
            actionListeners.add(listener);
        }
    }
    
    /**
     * Builds the recipient list from occupied seats (a non-null user whose id is not 0) and opens
     * the gift screen through ARouter with a preselected position.
     */
    public void openGiftPanelForUser(Context context, long userId) {
        RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            RoomGiftsInfo roomGiftsInfo = new RoomGiftsInfo();
            roomGiftsInfo.setRoomId(roomInfo.getRoomId());
            List<GiftsUserBean> users = new ArrayList<>();
            // defaultPos counts only occupied seats: if seat 0 is empty, seat 1 holds user 10 and
            // seat 2 holds user 11, asking for 11 gives defaultPos 1.
            int defaultPos = 0;
            int position = 0;
            for (SeatInfo seatInfo : seats) {
                if (seatInfo.getUser() != null && seatInfo.getUser().getUserId() != 0) {
                    GiftsUserBean giftsUserBean = new GiftsUserBean();
                    giftsUserBean.setSeatId(seatInfo.getSeatId());
                    giftsUserBean.setUserId(seatInfo.getUser().getUserId());
                    giftsUserBean.setImageUrl(seatInfo.getUser().getThumbnailAvatar());
                    giftsUserBean.setText(seatInfo.getUser().getNickname());
                    users.add(giftsUserBean);
                    // userId 0, or a user not seated, leaves the preselection at 0.
                    if (userId != 0) {
                        if (giftsUserBean.getUserId() == userId) {
                            defaultPos = position;
                        }
                    }
                    position++;
                }
            }
            roomGiftsInfo.setUsers(users);
            Postcard postcard = ARouter.getInstance().build("/message/room/gift");
            postcard.withInt("default_pos", defaultPos);
            postcard.withParcelable("room_gifts_info", roomGiftsInfo);
            postcard.navigation(context);
        }
    }
    
    /**
     * Implemented by screens that react to room-level actions such as JOINED_ROOM and LEAVE_ROOM.
     */
    public interface IRoomActionListener {
        void onRoomAction(RoomActionEnum action);
    }
    
    /**
     * Result holder for one RongIMClient call. code stays 0 while the call is pending, is 80000
     * after success, and holds the library's error value after failure.
     */
    class RongyunStatus {
        int code;
        String message;
    
        /**
         * Only code 30001 is rewritten; any other code keeps the library's message.
         */
        private void applyNetworkErrorMessage() {
            if (code == 30001) {
                this.message = KlCore.getContext().getString(R.string.network_error);
            }
        }
    
        public String getMessage() {
            return message;
        }
    
        /**
         * Success is only the value the onSuccess callbacks write; an unanswered call, still 0, is
         * not a success.
         */
        boolean isSuccess() {
            return code == 80000;
        }

        /**
         * Used by joinExistRoomSync to decide whether to create the chat room with
         * joinRongChatRoom.
         */
        boolean isRoomNotExist() {
            return code == RongIMClient.ErrorCode.RC_CHATROOM_NOT_EXIST.getValue();
        }
        

        public int getCode() {
            return code;
        }
    
        public void setCode(int code) {
            this.code = code;
        }
    
        public void setMessage(String message) {
            this.message = message;
        }
    }
    
    
}
