/*
 * Tracks the current user's night-club session in one shared instance, both as a host who creates
 * a room and as a guest who queues and then enters one. Blocking RestClient calls set up or end
 * the room on the server, and then the Rongyun chat room and the Agora voice engine are joined or
 * released. Four flags, roomInfo and guestUser record which phase the user is in. Room messages
 * and engine callbacks become NightClubEvent posts on the default EventBus, each tagged with a
 * numeric club type. Several blocking calls are wrapped in RxTools2Kt.subscribe, so their results
 * arrive in onSuccess or onError callbacks.
 */
package vchat.common.live;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.agora.AbsEngineRoomInfo;
import vchat.common.agora.VoiceEngineManager;
import vchat.common.entity.GiftBean;
import vchat.common.entity.LiveRoomInfo;
import vchat.common.entity.NightClubConfig;
import vchat.common.entity.NightClubExtendTime;
import vchat.common.entity.RoomUser;
import vchat.common.entity.response.ApplyJoinRoomBean;
import vchat.common.entity.response.NightClubJoinResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.NightClubEvent;
import vchat.common.greendao.im.room.ImNightClubCostBean;
import vchat.common.greendao.im.room.ImNightClubGiftBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.voice.manager.BaseRoomManager;

public class NightClubManager extends BaseRoomManager implements ISingleTask {

    public static NightClubManager getInstance() {
        return HOLDER.instance;
    }

    /**
     * Holder-class idiom: the instance is created the first time getInstance reads
     * HOLDER.instance, and class initialization ensures that happens only once, even across
     * threads.
     */
    private static final class HOLDER {
        public static final NightClubManager instance = new NightClubManager();
    }

    //-----------业务相关成员变量 -----------
    /** 主播或者游客 */
    private boolean isHost = false;
    /** 是否在排队状态 */
    private boolean isApplying = false;
    /** 是否加入过夜店 */
    private boolean inClub = false;
    /**
     * goToLiveRoom sets this false for a host and true for a guest, and enterRoom sets it true;
     * the status checks below read it with isHost and inClub, so a host after goToLiveRoom has
     * isHost true, inClub true and isAway false, and isHostAway returns true.
     */
    private boolean isAway = false;
    /** 房间信息 */
    LiveRoomInfo roomInfo;
    /** 游客 */
    private UserBase guestUser;
    /**########夜店全局配置信息 start ########*/
    /** 配置 */
    NightClubConfig config;
    /** 排队位置 */
    private int queuePosition = 0;
    /*########夜店全局配置信息 end ########*/

    /** 后台执行强制离开，完成后通知界面 */
    private void forceLeaveAsync() {
        // forceLeave runs inside execute, so its blocking Rongyun quit and engine release are done
        // by the subscribe helper; the type-0 event is posted only from onSuccess, and the empty
        // onError drops a failure silently.
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public void onSuccess(Object o) {
                NightClubEvent event = new NightClubEvent();
                event.setClubType(0);
                event.setHost(guestUser);
                EventBus.getDefault().post(event);
            }

            @Override
            public Object execute() throws Exception {
                forceLeave();
                return null;
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        }, NightClubManager.class);
    }

    private void scheduleCleanupEvent() {
        // handler comes from BaseRoomManager; the type-7 event is posted 1000 ms later, after the
        // caller has already cleared the room state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NightClubEvent event = new NightClubEvent();
                event.setClubType(7);
                EventBus.getDefault().post(event);
            }
        }, 1000L);
    }

    /**
     * Drops the room and guest but keeps isHost, config and queuePosition; resetFlags clears
     * inClub, isAway and isApplying, so every status check below then returns false.
     */
    private void clearRoomState() {
        roomInfo = null;
        guestUser = null;
        resetFlags();
    }

    /**** 业务代码 start ****/
    public boolean isBusy() {
        // True in four cases: a host with inClub set (isAway either way), a guest with inClub and
        // isAway set, or a guest still queued with isApplying set.
        return isHostInRoom() || isHostAway() || isGuestActive() || isGuestPending();
    }

    /**
     * Needs a joined room, since roomInfo is dereferenced without a null check; sends the room id
     * and the caller's source value and blocks until the server returns the extension result.
     */
    public NightClubExtendTime continueNightClub(int source) {
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/ContinueNightClub");
        builder.addParam("room_id", roomInfo.getRoomId());
        builder.addParam("source", source);
        return builder.buildSync(NightClubExtendTime.class).execute();
    }


    public void setQueuePosition(int queuePosition) {
        this.queuePosition = queuePosition;
    }

    public NightClubConfig getConfig() {
        return config;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    /**
     * The blocking response also replaces the cached config that getConfig returns.
     */
    public NightClubConfig fetchNightClubConfig() {
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/GetNightClubConfig");
        config = builder.buildSync(NightClubConfig.class).execute();
        return config;
    }

    public LiveRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public UserBase getGuestUser() {
        return guestUser;
    }

    /**
     * onQueueReady calls this after enterRoom succeeds; a host gets isAway false and a guest
     * isAway true, and both get inClub true before the route opens, so isHostAway or isGuestActive
     * becomes true.
     */
    public void goToLiveRoom() {
        if (isHost)
            isAway = false;
        else
            isAway = true;
        inClub = true;
        LogUtil.log("alex_nightclub", "去直播间了");
        ARouter.getInstance().build("/video/club").navigation();
    }

    public void onRoomClosedByHost() {
        LogUtil.log("alex_nightclub", "房主把房间关闭了");
        // A host ignores this notice; a guest is torn down in the background through
        // forceLeaveAsync.
        if (!isHost)
            forceLeaveAsync();
    }

    /**
     * Blocking host setup in three steps: server creation, Rongyun join, then Agora join. roomInfo
     * is assigned as soon as the server answers, before the joins, while isHost becomes true only
     * after every step has returned.
     */
    public boolean createRoom() {
        LogUtil.log("alex_nightclub", "准备创建房间");
        //1 先通知服务器创建房间
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/CreateNightClub");
        roomInfo = builder.buildSync(LiveRoomInfo.class).execute();
        // The creator is built from the current user's profile, not taken from the server
        // response.
        roomInfo.setCreator(toRoomUser(UserManager.getInstance().getUserInfo()));
        //2 加入融云聊天室
        RongyunStatus rg = joinRoom(roomInfo.getRyId());
        if (!rg.isSuccess()) {
            throwOnError(rg);
        }

        //3 加入agora语音房间
        AbsEngineRoomInfo engineRoom = VoiceEngineManager.getInstance().joinRoomWithFlag(roomInfo.getAgoraToken(), roomInfo.getAgoraChannel(), false);
        // joinRoomWithFlag may return null; then no listener is registered and onPartnerMatched is
        // never triggered from this room.
        if(null != engineRoom){
            engineRoom.addListener(new AbsEngineRoomInfo.EngineRoomListener() {
                @Override
                public void onUserOn(long userId) {
                    // Skips the guest already recorded and the current user, so only a new remote
                    // user triggers the join-info lookup; with guestUser id 42, a second
                    // onUserOn(42) does nothing.
                    if ((guestUser == null || guestUser.getUserId() != userId) && userId != UserManager.getInstance().getUserInfo().userId)
                        onPartnerMatched(userId);
                }

                @Override
                public void onExit(int stat) {

                }

                @Override
                public void onUserOff(long userId, boolean quit) {

                }

                @Override
                public void onAudioFirstFrame(long userId) {

                }
            });
        }

        isHost = true;
        LogUtil.log("alex_nightclub", "创建房间成功");
        return true;
    }

    public boolean isHostInRoom() {
        return isHost && inClub && isAway;
    }

    public boolean isHostAway() {
        return isHost && inClub && !isAway;
    }

    public boolean isInClub() {
        return inClub;
    }

    /** 直播间内 */
    public boolean isGuestActive() {
        return !isHost && inClub && isAway;
    }

    /** 排队中 */
    public boolean isGuestPending() {
        return !isHost && isApplying;
    }

    public void leaveRoom() {
        // Shares the instance lock with the synchronized forceLeave, so the two teardowns never
        // overlap, and whichever runs second finds roomInfo null and returns.
        synchronized (this) {
            if (roomInfo == null) {
                //已经退出
                return;
            }

            LogUtil.log("alex_nightclub", "准备离开房间");

            //1 先通知服务器先退出
            if (isHost) {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/CloseNightClub");
                builder.addParam("room_id", roomInfo.getRoomId());
                builder.buildSync(BaseResponse.class).execute();
            } else {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/QuitNightClub");
                builder.addParam("room_id", roomInfo.getRoomId());
                builder.buildSync(BaseResponse.class).execute();
            }

            //2 再退出rongyun
            RongyunStatus rong = quitRoom(roomInfo.getRyId());
            // Local state is torn down only when the Rongyun quit succeeds; otherwise roomInfo and
            // the flags remain, so a later leaveRoom call repeats the server request and the quit.
            if (rong.isSuccess()) {
                VoiceEngineManager.getInstance().release();

                clearRoomState();

                scheduleCleanupEvent();
                LogUtil.log("alex_nightclub", "已离开");
            } else {
                throwOnError(rong);
            }
        }
    }

    /**
     * isHost is left alone here; only createRoom and applyJoinRoom set it.
     */
    public void resetFlags() {
        inClub = false;
        isAway = false;
        isApplying = false;
    }

    public ApplyJoinRoomBean applyJoinRoom() {
        LogUtil.log("alex_nightclub", "申请加入房间");
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/ApplyJoinNightClub");
        // The flags change only after execute returns, so if it throws the previous state stays;
        // on success the user becomes a queued guest and isGuestPending returns true.
        ApplyJoinRoomBean ret = builder.buildSync(ApplyJoinRoomBean.class).execute();
        isHost = false; //每次申请，该值都置为false
        isApplying = true;
        return ret;
    }

    public boolean cancelGuestQueue() {
        LogUtil.log("alex_nightclub", "游客取消了");
        // Only a queued guest is cancelled; in any other state nothing is sent and false is
        // returned. Unlike leaveRoom, this quit request carries no room_id, and clearRoomState
        // then clears isApplying so the guest is no longer pending.
        if (isGuestPending()) {

            RestClientBuilder builder = RestClient.builder();
            builder.setUrl("/matche/user/userApi/QuitNightClub");
            builder.buildSync(BaseResponse.class).execute();

            clearRoomState();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies only id, nickname, avatar and Rongyun id; uf must be non-null.
     */
    public RoomUser toRoomUser(UserInfo uf) {
        RoomUser ret = new RoomUser();
        ret.setUserId(uf.userId);
        ret.setNickname(uf.nickname);
        ret.setAvatar(uf.avatar);
        ret.setRyId(uf.ryId);
        return ret;
    }

    /**
     * Blocking guest entry: roomInfo is replaced by the server's answer before any chat or voice
     * join, and the flags at the end are set only after every join has returned.
     */
    public boolean enterRoom(int roomId) {
        LogUtil.log("alex_nightclub", "排队完成，加入房间：" + roomId);
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/EnterNightClub");
        builder.addParam("room_id", roomId);

        roomInfo = builder.buildSync(LiveRoomInfo.class).execute();

        //加入融云聊天室
        RongyunStatus rg = joinExistingRoom(roomInfo.getRyId());
        // Only a missing room falls back to creating it with joinRoom. Any other Rongyun failure
        // throws, so the flags below are not set.
        if (rg.isSuccess()) {
            //agora 游客加入房间
            VoiceEngineManager.getInstance().joinRoomWithFlag(roomInfo.getAgoraToken(), roomInfo.getAgoraChannel(), false);
        } else if (rg.isRoomNotExist()) {
            //房间没建立
            rg = joinRoom(roomInfo.getRyId());
            if (!rg.isSuccess()) {
                throwOnError(rg);
            }
            //agora 游客加入房间
            VoiceEngineManager.getInstance().joinRoomWithFlag(roomInfo.getAgoraToken(), roomInfo.getAgoraChannel(), false);
        } else {
            throwOnError(rg);
        }

        // inClub and isAway true with isApplying false moves a guest from isGuestPending to
        // isGuestActive.
        inClub = true;
        isAway = true;
        isApplying = false;
        return true;
    }

    /**
     * Teardown for an exit forced by others: unlike leaveRoom it sends no server request, and the
     * Rongyun result does not stop the voice release or the state clearing.
     */
    public synchronized void forceLeave() {
        if (this.roomInfo == null) {
            //已经退出
            return;
        }
        LogUtil.log("alex_nightclub", "被强制离开");

        //退出rongyun
        RongyunStatus rong;
        if (this.roomInfo != null) {
            rong = quitRoom(roomInfo.getRyId());
            rong.isSuccess();
        }

        //agora
        VoiceEngineManager.getInstance().release();
        clearRoomState();
        scheduleCleanupEvent();
    }

    /**
     * Costs for any other room are ignored, and roomInfo must be set; the coin amount goes into
     * giftCount and the paying user's id into startTime of a type-5 event.
     */
    public void onCostReceived(ImNightClubCostBean bean) {
        if (roomInfo.getRoomId() == bean.getRoom_id()) {
            NightClubEvent event = new NightClubEvent();
            event.setClubType(5);
            event.setGiftCount(bean.getX_coin());
            event.setStartTime(bean.getFrom_user_id()); //钻石来源用户
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Returns null instead of sending a request when no room is joined.
     */
    public NightClubJoinResponse fetchJoinUserInfo() {
        if (roomInfo != null) {
            RestClientBuilder builder = RestClient.builder();
            builder.addParam("room_id", roomInfo.getRoomId());
            builder.setUrl("/matche/user/userApi/GetNightClubJoinUserInfo");
            return builder.buildSync(NightClubJoinResponse.class).execute();
        } else {
            return null;
        }
    }

    /**
     * Rebuilds a GiftBean from four fields of the message's gift info and posts it as a type-3
     * event with the sender as guest and the receiver bound; messages for other rooms are dropped.
     */
    public void onGiftReceived(ImNightClubGiftBean bean) {
        if (roomInfo.getRoomId() == bean.getRoom_id()) {
            NightClubEvent event = new NightClubEvent();
            GiftBean gb = new GiftBean();
            gb.setId(bean.getGift_info().getId());
            gb.setGitfName(bean.getGift_info().getGitfName());
            gb.setGiftPrice(bean.getGift_info().getGiftPrice());
            gb.setGiftUrl(bean.getGift_info().getGiftUrl());
            event.setGift(gb);
            event.setClubType(3);
            event.setGuest(bean.getFrom_user());
            event.bindUser(bean.getTo_user());
            EventBus.getDefault().post(event);
        }
    }

    /**
     * The same kick notice is handled by role: a host updates its guest and notifies screens,
     * while a guest leaves the room in the background.
     */
    public void onKicked(UserBase user) {
        if (isHost) {
            LogUtil.log("alex_nightclub", "游客被服务器踢了");
            onGuestKicked(user);
        } else {
            LogUtil.log("alex_nightclub", "我被服务器踢了");
            forceLeaveAsync();
        }
    }

    /** 游客被踢出 */
    public void onGuestKicked(UserBase user) {
        // guestUser is cleared only when the kicked user is someone else; the type-2 event is
        // posted in both cases.
        if (user.getUserId() != UserManager.getInstance().getUserInfo().userId) {
            guestUser = null;
        }
        NightClubEvent ev = new NightClubEvent();
        ev.setClubType(2);
        ev.setHost(user);
        EventBus.getDefault().post(ev);
    }

    /**
     * enterRoom runs in the background; only on success does the UI navigate, and the type-6
     * event (gift count reset for roomId) ends the queue screen. If entering fails, the guest
     * leaves the queue as a cancel does, and the type-6 event still ends the queue screen.
     */
    public void onQueueReady(final int roomId) {
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                // enterRoom sets its flags only at its end, so after a failure isApplying is still
                // as applyJoinRoom left it, cancelGuestQueue sends the quit, and the original
                // exception is rethrown to reach onError.
                try {
                    return enterRoom(roomId);
                } catch (Exception e) {
                    cancelGuestQueue();
                    throw e;
                }
            }

            @Override
            public void onSuccess(Object o) {
                goToLiveRoom();
                NightClubEvent event = new NightClubEvent();
                event.resetGiftCount(roomId);
                event.setClubType(6);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                NightClubEvent event = new NightClubEvent();
                event.setClubType(6);
                EventBus.getDefault().post(event);
            }
        }, NightClubManager.class);
    }

    /** 游客加入房间时，获取游客信息及加入时间 */
    public void onPartnerMatched(final long userId) {
        // execute returns null when no room is joined, and onSuccess then posts nothing.
        RxTools2Kt.subscribe(new IExec<NightClubJoinResponse>() {
            @Override
            public NightClubJoinResponse execute() throws Exception {
                return fetchJoinUserInfo();
            }

            @Override
            public void onSuccess(NightClubJoinResponse info) {
                if (info != null && info.getUser() != null) {
                    UserBase guest = info.getUser();
                    long endTime = info.getJoinTime();
                    onGuestJoinedAt(guest, endTime);
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                // When the lookup fails, a RoomUser carrying only the user id is reported with
                // endTime 0, so screens still learn that a guest arrived.
                UserBase guest = new RoomUser();
                guest.setUserId(userId);
                onGuestJoinedAt(guest, 0);
            }
        }, NightClubManager.class);
    }

    /**
     * Records the user as guest unless it is the current user, then posts a type-1 event carrying
     * the join time from fetchJoinUserInfo, or 0 after a failed lookup.
     */
    public void onGuestJoinedAt(UserBase user, long endTime) {
        if (user.getUserId() != UserManager.getInstance().getUserInfo().userId)
            guestUser = user;
        NightClubEvent ev = new NightClubEvent();
        ev.setClubType(1);
        ev.setHost(user);
        ev.setEndTime(endTime);
        EventBus.getDefault().post(ev);
    }

    /**
     * Same as onGuestJoinedAt, except the event's end time is left unset.
     */
    public void onGuestJoined(UserBase user) {
        if (user.getUserId() != UserManager.getInstance().getUserInfo().userId)
            guestUser = user;
        NightClubEvent ev = new NightClubEvent();
        ev.setClubType(1);
        ev.setHost(user);
        EventBus.getDefault().post(ev);
    }


    /**** 业务代码 end ****/
}
