/*
 * Process-wide holder for the current room's wheel game state and its server calls. Each request
 * method builds a RestClient call with room and game ids and returns the parsed response
 * synchronously, so callers wait for the server; loadGame wraps fetchGame in RxTools2Kt.subscribe.
 * fetchGame replaces the stored game and, when the game has members and a kick list, posts to a
 * main-looper handler that marks it started and posts a WheelGameEvent. The game, config and
 * pendingUser fields are shared without locking between those callers and the main-thread handler.
 * finishGame, cancelGame and reset clear them.
 */
package vchat.common.voice.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.LogUtil;

import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.entity.RoomUser;
import vchat.common.entity.WheelGame;
import vchat.common.event.RoomMessageEvent;
import vchat.common.event.WheelGameActionEvent;
import vchat.common.event.WheelGameEvent;
import vchat.common.im.bean.RoomMessage;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.voice.ResWheelGameInfo;
import vchat.common.voice.RoomInfo;

public class WheelGameManager implements ISingleTask {


    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends.
     * what 0 sets status 1 and what 1 sets status 2. Codes 2 and 3 only log, and 3 logs msg.obj as
     * a user id. In this class only tryStartGame sends, always with what 1.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LogUtil.log("dev_wheel", "游戏启动");
                    markGameStarting();
                    break;
                case 1:
                    LogUtil.log("dev_wheel", "游戏正式开始");
                    markGameStarted();
                    break;
                case 2:
                    LogUtil.log("dev_wheel", "游戏结束了");
                    break;
                case 3:
                    LogUtil.log("dev_wheel", "有人淘汰了 userId:" + msg.obj);
                    break;
            }
        }
    };
    /**
     * Set through setPendingUser and cleared by reset, finishGame and cancelGame. config changes
     * only through setConfig and reset, while game is replaced by fetchGame.
     */
    RoomUser pendingUser;
    WheelGameConfig config;
    WheelGame game;

    private static final class HOLDER {
        public static final WheelGameManager INSTANCE = new WheelGameManager();
    }

    public static WheelGameManager getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * Linear scan of the member list for the user whose id equals getWinUserId. Returns null when
     * there is no game or no member matches.
     */
    private RoomUser findWinner() {
        if (game == null) return null;
        List<RoomUser> members = game.getMembersList();
        for (RoomUser user : members) {
            if (user.getUserId() == game.getWinUserId()) {
                return user;
            }
        }
        return null;
    }

    private void markGameStarting() {
        game.setStatus(1);

        WheelGameEvent event = new WheelGameEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * Unlike reset, this keeps config. It then posts a WheelGameActionEvent with action 1, which
     * finishGame does not do.
     */
    private void resetGame() {
        game = null;
        pendingUser = null;
        RoomInfo currentRoom = RoomManager.getInstance().getCurrentRoom();
        if (currentRoom != null) {
            currentRoom.setLoaded(false);
        }
        WheelGameActionEvent wheelGameAction = new WheelGameActionEvent();
        wheelGameAction.setAction(1);
        EventBus.getDefault().post(wheelGameAction);
    }


    /**
     * The null guard is needed because the handler runs later on the main thread, by which time
     * finishGame or a reset may already have cleared game.
     */
    private void markGameStarted() {
        if (game == null) return;
        game.setStatus(2); //标记游戏正式开始
        WheelGameEvent event = new WheelGameEvent();
        EventBus.getDefault().post(event);
    }


    /**
     * Both the member list and the kick array must be non-empty. For example, 3 members with an
     * empty kick array only logs and returns. It sends what 1 directly, so the status goes to 2
     * without the what 0 step.
     */
    private void tryStartGame() {
        if (game == null || game.getMembersList() == null || game.getMembersList().size() == 0
                || game.getKickList() == null || game.getKickList().length == 0) {
            LogUtil.log("dev_wheel", "没有人员玩什么？");
            return;
        }
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }


    /**
     * Null before the first fetch, after a fetch that returned no game, and after finishGame,
     * cancelGame or reset.
     */
    @Nullable
    public WheelGame getGame() {
        return game;
    }

    /**
     * Null until setConfig is called and again after reset.
     */
    @Nullable
    public WheelGameConfig getConfig() {
        return config;
    }


    /**
     * 创建一个游戏
     */
    public BaseResponse createGame(long roomId) {
        // buildSync(...).execute() returns the response directly, so this call waits for the
        // server. The created game is not stored here; only fetchGame assigns game.
        LogUtil.log("dev_wheel", "准备启动游戏，roomId" + roomId);
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/CreateHeartDraw");
        builder.addParam("room_id", roomId);
        return (BaseResponse) builder.buildSync(BaseResponse.class).execute();
    }


    /**
     * 游戏正式开始
     */
    public BaseResponse launchGame(long gameId) {
        // Precondition: RoomManager must have a current room, because its id is read without a
        // null check. The room id is not a parameter here.
        long roomId = RoomManager.getInstance().getCurrentRoom().getRoomId();
        LogUtil.log("dev_wheel", "开始游戏，roomId" + roomId + " gameId:" + gameId);
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/StartHeartDraw");
        builder.addParam("room_id", roomId);
        builder.addParam("heart_draw_id", gameId);
        return (BaseResponse) builder.buildSync(BaseResponse.class).execute();
    }


    public void setConfig(WheelGameConfig config) {
        this.config = config;
    }

    public RoomUser getPendingUser() {
        return pendingUser;
    }

    /**
     * Stores whatever the response holds, including null, in game before calling tryStartGame, so
     * a fetch can both replace and clear the current game.
     */
    public WheelGame fetchGame(long roomId) {
        LogUtil.log("dev_wheel", "拉取游戏信息");
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/GetHeartDraw");
        builder.addParam("room_id", roomId);
        final ResWheelGameInfo gameResponse = (ResWheelGameInfo) builder.buildSync(ResWheelGameInfo.class).execute();
        WheelGame gameRs = gameResponse.getWheelGame();
        this.game = gameRs;
        tryStartGame();
        return gameRs;
    }


    /**
     * 参与者加入游戏
     */
    public BaseResponse joinGame(long gameId) {
        // Same request shape as launchGame but against the join endpoint, with the same
        // current-room precondition.
        long roomId = RoomManager.getInstance().getCurrentRoom().getRoomId();
        LogUtil.log("dev_wheel", "加入游戏，roomId" + roomId + " gameId:" + gameId);
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/JoinHeartDraw");
        builder.addParam("room_id", roomId);
        builder.addParam("heart_draw_id", gameId);
        return (BaseResponse) builder.buildSync(BaseResponse.class).execute();
    }

    /**
     * 拉取当前房间的游戏信息
     */
    public void loadGame() {
        // execute returns null when no room is current. onSuccess and onError are empty, so the
        // only effects are fetchGame's update of game and the possible start message.
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                if (roomInfo != null) {
                    return fetchGame(roomInfo.getRoomId());
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });

    }

    /**
     * Shares the review endpoint with approveApplication; the request differs only in action,
     * which is 2 here and 1 there.
     */
    public BaseResponse rejectApplication(long rommId, long userId) {
        LogUtil.log("dev_wheel", "不同意开始游戏，roomId" + rommId);
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/ReviewHeartDraw");
        builder.addParam("room_id", rommId);
        builder.addParam("action", 2);
        builder.addParam("apply_user_id", userId);
        return (BaseResponse) builder.buildSync(BaseResponse.class).execute();
    }

    public void setPendingUser(RoomUser pendingUser) {
        this.pendingUser = pendingUser;
    }


    /**
     * 用户向房主申请启动游戏
     */
    public BaseResponse applyCreateGame(long roomId) {
        LogUtil.log("dev_wheel", "准备向房主申请启动游戏，roomId" + roomId);
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/ApplyCreateHeartDraw");
        builder.addParam("room_id", roomId);
        return (BaseResponse) builder.buildSync(BaseResponse.class).execute();
    }

    /**
     * Clears all three fields, config included. Unlike finishGame and cancelGame, it leaves the
     * room's loaded flag alone and posts no event.
     */
    public void reset() {
        config = null;
        game = null;
        pendingUser = null;
    }

    public void finishGame() {
        // The winner must be looked up before game is cleared below, since findWinner reads game.
        // A type 10 room message carrying the winner and the game's win diamond is added to
        // RoomManager's list and then posted.
        RoomUser winner = findWinner();
        if (winner != null) {
            RoomMessageEvent roomMessageEvent = new RoomMessageEvent();
            RoomMessage message = new RoomMessage();
            message.setType(10);
            message.setUser(winner);
            if (game != null) {
                message.setWinDiamond(game.getWinDiamond());
            }
            roomMessageEvent.setRoomMessage(message);
            RoomManager.getInstance().addMessage(message);
            EventBus.getDefault().post(roomMessageEvent);
        }

        // Same clearing as resetGame, but no WheelGameActionEvent is posted.
        game = null;
        pendingUser = null;
        RoomInfo currentRoom = RoomManager.getInstance().getCurrentRoom();
        if (currentRoom != null) {
            currentRoom.setLoaded(false);
        }
    }


    public BaseResponse approveApplication(long rommId, long userId) {
        LogUtil.log("dev_wheel", "同意开始游戏，roomId" + rommId);
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/ReviewHeartDraw");
        builder.addParam("room_id", rommId);
        builder.addParam("action", 1);
        builder.addParam("apply_user_id", userId);
        return (BaseResponse) builder.buildSync(BaseResponse.class).execute();
    }

    /**
     * 取消游戏
     */
    public BaseResponse cancelGame(long gameId) {
        // Requires a current room, like launchGame. resetGame runs once execute returns, whatever
        // the response says, so local state is cleared even when the server reports failure.
        long roomId = RoomManager.getInstance().getCurrentRoom().getRoomId();
        LogUtil.log("dev_wheel", "取消游戏，roomId" + roomId + " gameId:" + gameId);
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/DismissHeartDraw");
        builder.addParam("room_id", roomId);
        builder.addParam("heart_draw_id", gameId);
        BaseResponse rs = (BaseResponse) builder.buildSync(BaseResponse.class).execute();
        resetGame();
        return rs;
    }


}
