/*
 * Presenter for the voice-room screen that turns seat taps, user-list dialogs, chat input and
 * mini-game actions into server or RoomManager calls. Each action wraps its work in an
 * ExecPresenter.Exec passed to exec or execChecked, with compute doing the request and onResult or
 * onError updating RoomManager, EventBus, toasts or the view. The user-list dialog shares paging
 * state held in fields: two cursors, a refresh flag, a mode flag and the seat chosen for invites.
 * A list must be started with its cursor and refresh flag reset, as showOnlineUsers and the invite
 * popup do, so the first page opens a new dialog and later pages are appended to it.
 */
package vchat.faceme.message.room;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.security.SecureRandom;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.entity.ComboGift;
import vchat.common.entity.PopupBean;
import vchat.common.entity.RoomFirstPayBean;
import vchat.common.entity.RoomGiftPackInfo;
import vchat.common.entity.RoomUser;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.entity.response.ApplySeatBeanResponse;
import vchat.common.entity.response.RoomInviteUserResponse;
import vchat.common.entity.response.RoomOnlineUserResponse;
import vchat.common.event.NeedRechargeEvent;
import vchat.common.event.RoomMessageEvent;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.helper.PermissionHelper;
import vchat.common.im.bean.RoomMessage;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.StorageProvider;
import vchat.common.provider.message.IMessageSenderProvider;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.SeatInfo;
import vchat.common.voice.manager.RoomGiftSendManager;
import vchat.common.voice.manager.RoomManager;
import vchat.common.voice.manager.RoomMessageManager;
import vchat.common.voice.manager.WheelGameManager;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.DialogBtnListener;
import vchat.common.widget.dialog.TipsDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.widget.RoomPopupWindow;

public class RoomPresenter extends RoomContract.Presenter {
    /**
     * Paging cursor for the online-user list. It is sent as last_score, reset to 0 by
     * showOnlineUsers, and replaced by the server's value only when a page contains at least one
     * user.
     */
    long lastScore = 0L;
    /**
     * Paging cursor for the invite list, kept as a String because the invite response returns it
     * that way. The invite popup resets it to "0" before the first page, and every non-null invite
     * response overwrites it.
     */
    String inviteLastScore = "0";
    /**
     * The seat whose popup opened the invite list. A tap on a row of that list targets this seat.
     */
    int inviteSeatIndex;
    /**
     * The dialog most recently built by showUserListDialog, or null before any list has been
     * shown. Load callbacks call finishRefresh on it and append later pages to it, so it must be
     * the dialog that is currently open.
     */
    RoomUserListDialog userListDialog;
    /**
     * Fetched once in the constructor and used by sendDice, sendRps and sendText to push room
     * messages over the IM channel.
     */
    IMessageSenderProvider messageSender;

    /**
     * False while loading the first page of a list, true while loading later pages. handleUserList
     * reads it to choose between opening a new dialog and appending to the open one, and the load
     * callbacks skip the section header row while it is true.
     */
    boolean refreshingUserList = false;

    /**
     * Records which list the open dialog holds: true for the online users, false for the invite
     * list. The dialog listener reads it when it fires, so load-more and row taps follow whichever
     * loader ran last.
     */
    boolean onlineMode = false;

    /**
     * The message sender is taken from the ProviderFactory singleton when the presenter is built,
     * so it must already be registered at that point.
     */
    public RoomPresenter() {
        messageSender = ProviderFactory.getInstance().getMessageSenderProvider();
    }

    /**
     * Sends an ApplySit request for the seat at seatIndex. The toast confirms only that the
     * request was accepted; the seat itself is not changed here. Failures go to
     * RoomManager.handleRoomException.
     */
    @Override
    public void applyForSeat(int seatIndex) {
        // The room and seat are read when the method is called, not when compute runs, so the
        // request carries the seat id that was current at the tap.
        final RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        final SeatInfo seatInfo = RoomManager.getInstance().getSeatInfo(seatIndex);
        exec(new ExecPresenter.Exec<ApplySeatBeanResponse>(false) {
            @Override
            protected void onResult(ApplySeatBeanResponse response) {
                CommonToast.show(KlCore.getContext().getString(R.string.applied));
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected ApplySeatBeanResponse compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                // Both parameters come from the captured objects: room_id from the RoomInfo and
                // seat_id from the SeatInfo's own id, not from the index that was passed in.
                builder.setUrl("/matche/voiceRoom/voiceRoomApi/ApplySit");
                builder.addParam("room_id",roomInfo.getRoomId());
                builder.addParam("seat_id",seatInfo.getSeatId());
                return builder.buildSync(ApplySeatBeanResponse.class).execute();
            }
        });
    }

    /**
     * Delegates the refusal to RoomManager. The Boolean result is ignored, and only errors produce
     * visible feedback, through handleRoomException.
     */
    @Override
    public void refuseSeat(final long roomId, final int seatIndex) {
        exec(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected void onResult(Boolean aBoolean) {

            }

            @Override
            protected Boolean compute() throws Exception {
                return RoomManager.getInstance().refuseSeat(roomId, seatIndex);
            }
        });

    }
    /**
     * Seats the current user straight away through RoomManager.autoSit, without an approval step.
     * onSeatClick calls it when the room does not require applying for the microphone.
     */
    public void sitDown(final int seatIndex) {
        // As in applyForSeat, the room and seat are captured before the request runs.
        final RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        final SeatInfo seatInfo = RoomManager.getInstance().getSeatInfo(seatIndex);
        exec(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected void onResult(Boolean aBoolean) {

            }

            @Override
            protected Boolean compute() throws Exception {
                // autoSit receives the seat's id from SeatInfo rather than the caller's seatIndex.
                return RoomManager.getInstance().autoSit(roomInfo.getRoomId(), seatInfo.getSeatId());
            }
        });
    }

    /**
     * Removes a user from a seat through RoomManager. Unlike closeSeat and openSeat, the result
     * does not trigger notifySeatUpdate here.
     */
    public void leaveSeat(final long roomId, final int seatIndex) {
        exec(new ExecPresenter.Exec<Boolean>() {
            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected void onResult(Boolean aBoolean) {

            }

            @Override
            protected Boolean compute() throws Exception {
                return RoomManager.getInstance().leaveSeat(roomId, seatIndex);
            }
        });
    }

    /**
     * Locks a seat. The showSeatPopup lock entry passes the seat id from SeatInfo as seatIndex,
     * and RoomManager.closeSeat receives it unchanged.
     */
    public void closeSeat(final long roomId, final int seatIndex) {
        exec(new ExecPresenter.Exec<Boolean>() {
            @Override
            protected void onResult(Boolean aBoolean) {
                // After a successful lock, seat listeners are notified so the seat views redraw
                // with the new state.
                RoomManager.getInstance().notifySeatUpdate();
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected Boolean compute() throws Exception {
                return RoomManager.getInstance().closeSeat(roomId, seatIndex);
            }
        });
    }

    /**
     * Starts the online-user list from its first page. Resetting lastScore to 0 and
     * refreshingUserList to false makes handleUserList open a new dialog instead of appending to
     * an old one.
     */
    @Override
    public void showOnlineUsers(long roomId) {
        lastScore = 0;
        refreshingUserList = false;
        loadOnlineUsers(roomId);
    }

    /**
     * Asks RoomManager to leave the current room, passing the RoomInfo read at call time, and
     * closes the room view on success. The userId parameter is not used in this process.
     */
    @Override
    public void loadUserInfo(final long userId) {
        RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        exec(new ExecPresenter.Exec<Object>(true) {

            @Override
            protected Object compute() throws Exception {
                return RoomManager.getInstance().leaveRoom(roomInfo);
            }

            @Override
            protected void onResult(Object o) {
                if (view != null) {
                    view.closeRoom();
                }
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }
        });

    }

    /**
     * Reloads room details from RoomManager and either stores them or closes the room when none
     * come back.
     */
    @Override
    public void refreshRoomInfo(final long roomId) {
        exec(new ExecPresenter.Exec<RoomInfo>(false) {

            @Override
            protected RoomInfo compute() throws Exception {
                return RoomManager.getInstance().getRoomInfo(roomId);
            }

            @Override
            protected void onResult(RoomInfo roomInfo) {
                // A null RoomInfo from getRoomInfo is handled as the room no longer existing, so
                // forceCloseRoom runs instead of an update.
                if (roomInfo != null) {
                    RoomManager.getInstance().updateRoomInfo(roomInfo);
                } else {
                    RoomManager.getInstance().forceCloseRoom();
                }
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }
        });
    }

    /**
     * Loads one page of the invite list, which merges users who have applied for a seat with users
     * who are online. The owner picks from this list to approve or invite someone onto
     * inviteSeatIndex.
     */
    public void loadInviteUsers(final long roomId) {
        // Set before the request so the dialog listener treats later taps and load-more as
        // invite-list actions.
        onlineMode = false;
        exec(new ExecPresenter.Exec<RoomInviteUserResponse>(false) {
            @Override
            protected RoomInviteUserResponse compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/voiceRoom/voiceRoomApi/GetInviteSitUsers");
                builder.addParam("room_id",roomId);
                // Sends the stored String cursor. On the first page it is "0" because the invite
                // popup reset it.
                builder.addParam("last_score",inviteLastScore);
                return builder.buildSync(RoomInviteUserResponse.class).execute();
            }

            @Override
            protected void onResult(RoomInviteUserResponse response) {
                // The dialog's loading state is ended before the data is processed, so it stops
                // even when the response is null or empty.
                if (userListDialog != null) {
                    userListDialog.finishRefresh();
                }
                int index = 0;
                if (response != null) {
                    // The next page starts from the server's cursor. The applicant rows come
                    // before the online rows in roomUserList.
                    inviteLastScore = response.getLast_score();
                    List<RoomUser> roomUserList = new ArrayList<>();
                    List<RoomUser> request_users = response.getRequest_users();
                    if (request_users != null) {
                        // Applicant rows are flagged as approve users, so a tap in the dialog
                        // approves them onto the seat instead of sending an invite.
                        for (RoomUser roomUser : request_users) {
                            roomUser.setApproveUser(true);
                            // The first applicant carries a header made from the request string, "
                            // :" and the count, for example " :3" after that string when
                            // getRequest_num is 3. Unlike the online header, this one is set on
                            // every page, refreshing or not.
                            if (index == 0) {
                                roomUser.setIsheaderUser(true);
                                roomUser.setHeader(KlCore.getContext().getString(R.string.request) + " :" + response.getRequest_num());
                            } else {
                                roomUser.setIsheaderUser(false);
                            }
                            index++;
                            roomUserList.add(roomUser);
                        }
                    }
                    // The counter is reset so the first online user is checked separately for its
                    // own header.
                    index = 0;
                    List<RoomUser> online_users = response.getOnline_users();
                    if (online_users != null) {
                        for (RoomUser roomUser : online_users) {
                            roomUser.setApproveUser(false);
                            // The online header is added only to the first page. When
                            // refreshingUserList is true, the appended rows carry no header.
                            if (index == 0 && refreshingUserList == false) {
                                roomUser.setIsheaderUser(true);
                                roomUser.setHeader(KlCore.getContext().getString(R.string.online) + " :" + response.getOnline_num());
                            } else {
                                roomUser.setIsheaderUser(false);
                            }
                            index++;
                            roomUserList.add(roomUser);
                        }
                    }
                    // isOnline is false here, so a new dialog built for the invite list hides the
                    // host hint.
                    handleUserList(roomUserList, roomId,false);
                }
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
                if (userListDialog != null) {
                    userListDialog.finishRefresh();
                }
            }
        });
    }

    /**
     * Loads one page of online users, using lastScore as the cursor. A reply with no users leaves
     * the cursor unchanged and shows no dialog.
     */
    public void loadOnlineUsers(final long roomId) {
        onlineMode = true;
        execChecked(new ExecPresenter.Exec<RoomOnlineUserResponse>(false) {
            @Override
            protected RoomOnlineUserResponse compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/voiceRoom/voiceRoomApi/GetRoomUsers");
                builder.addParam("room_id",roomId);
                // Sends the long cursor: 0 for the first page, then whatever the last non-empty
                // page returned.
                builder.addParam("last_score",lastScore);
                return builder.buildSync(RoomOnlineUserResponse.class).execute();
            }

            @Override
            protected void onResult(RoomOnlineUserResponse response) {
                if (userListDialog != null) {
                    userListDialog.finishRefresh();
                }
                if (response != null) {
                    if (response.getUsers() != null) {
                        // An empty or null users list ends the process here, so no dialog opens
                        // and no rows are appended.
                        if (response.getUsers().size() > 0) {
                            // The cursor is advanced only when the page actually has users, so an
                            // empty page does not overwrite it.
                            lastScore = response.getLast_score();
                            int index = 0;
                            List<RoomUser> onlineUsers = response.getUsers();
                            for (RoomUser roomUser : onlineUsers) {
                                roomUser.setApproveUser(false);
                                // As in loadInviteUsers, the first row gets the online count
                                // header only on the first page, for example " :12" after the
                                // online string when getOnline_num is 12.
                                if (index == 0 && refreshingUserList == false) {
                                    roomUser.setIsheaderUser(true);
                                    roomUser.setHeader(KlCore.getContext().getString(R.string.online) + " :" + response.getOnline_num());
                                } else {
                                    roomUser.setIsheaderUser(false);
                                }
                                index++;
                            }
                            // isOnline is true, so a new dialog built here shows the host hint.
                            handleUserList(onlineUsers, roomId,true);
                        }
                    }
                }
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
                if (userListDialog != null) {
                    userListDialog.finishRefresh();
                }
            }
        });
    }

    /**
     * Starts a wheel game in the current room. The owner creates it directly, while any other user
     * sends an application. With no current room, compute returns null and nothing is shown.
     */
    @Override
    public void createWheelGame() {
        execChecked(new ExecPresenter.Exec<BaseResponse>() {
            @Override
            protected BaseResponse compute() throws Exception {
                RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                if (roomInfo != null) {
                    // Ownership is checked when compute runs, which decides between createGame and
                    // applyCreateGame.
                    if (RoomManager.getInstance().isRoomOwner()) {
                        return WheelGameManager.getInstance().createGame(roomInfo.getRoomId());
                    } else {
                        return WheelGameManager.getInstance().applyCreateGame(roomInfo.getRoomId());
                    }
                }
                return null;
            }

            @Override
            protected void onResult(BaseResponse response) {
                if (response != null) {
                    RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                    // Only a non-owner gets the "already sent apply" toast, because an owner's
                    // request creates the game instead. Ownership is read again at result time.
                    if (roomInfo != null && RoomManager.getInstance().isRoomOwner() == false) {
                        CommonToast.show(KlCore.getContext().getString(R.string.already_sent_apply));
                    }
                }
            }
        });
    }

    /**
     * Sends the gift that RoomGiftSendManager holds as pending, updates its stored value and sets
     * the view's muted state from the result.
     */
    @Override
    public void checkFirstPay() {

        execChecked(new ExecPresenter.Exec<BaseResponse>(false) {
            @Override
            protected BaseResponse compute() throws Exception {
                return RoomGiftSendManager.getInstance().sendPendingGift();
            }

            // super.onError is not called. This handler shows the message itself and, for code
            // 6000, also posts NeedRechargeEvent so a subscriber can open recharge.
            @Override
            protected void onError(@NotNull LocaleException e) {
                // 6000: the user has to recharge first
                if (e.getCode() == 6000) {
                    EventBus.getDefault().post(new NeedRechargeEvent());
                }
                CommonToast.show(e.getMessage());
            }

            @Override
            protected void onResult(BaseResponse baseResponse) {
                // The pending gift is read after the send and, when present, its value is updated
                // in the gift manager.
                ComboGift gift = RoomGiftSendManager.getInstance().getPendingGift();
                if (gift != null) {
                    RoomGiftSendManager.getInstance().updateRoomGiftValue(gift);
                }
                if (isViewAttached()) {
                    // A non-null response sets muted to true and a null response sets it to false,
                    // and only while the view is attached.
                    if (baseResponse != null) {
                        ((RoomContract.ContractView) view).setMuted(true);
                    } else {
                        ((RoomContract.ContractView) view).setMuted(false);
                    }
                }
            }
        });
    }

    /**
     * Rolls a die locally and sends the value with the current user's RoomUser as a dice-game
     * message. Without a current room nothing is sent.
     */
    @Override
    void sendDice() {
        final RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if (roomInfo == null) {
            return;
        }
        RoomUser roomUser = RoomManager.getInstance().buildSelfRoomUser();
        SecureRandom random = new SecureRandom();
        final int max = 6;
        // nextInt(6) gives a value from 0 to 5. The same rand is sent in the message and later
        // passed to showDiceResult, so the sender and the local result match.
        final int rand = random.nextInt(max);
        messageSender.sendDiceGame(roomInfo.getRyId(), roomInfo.getRoomId(),
                roomUser, rand, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(io.rong.imlib.model.Message message) {

                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        // The message is echoed locally only after the send succeeds. It is added
                        // to the room's list and posted on the EventBus with type 5, which keeps
                        // it apart from type 6 in sendRps and type 0 for text. On
                        // failure nothing is added and a network error toast shows.
                        RoomMessageEvent event = new RoomMessageEvent();
                        RoomMessage roomMessage = new RoomMessage();
                        roomMessage.setType(5);
                        roomMessage.setContent(message.getContent());
                        event.setRoomMessage(roomMessage);
                        RoomManager.getInstance().addMessage(roomMessage);
                        EventBus.getDefault().post(event);
                        RoomManager.getInstance().stopCountDown();
                        RoomUser roomUser = RoomManager.getInstance().buildSelfRoomUser();
                        // A fresh self RoomUser is built for the result display, not the one
                        // captured before sending.
                        RoomMessageManager.getInstance().showDiceResult(roomUser, rand);
                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                        CommonToast.show(KlCore.getContext().getString(R.string.network_error));
                    }
                });

    }

    /**
     * Same process as sendDice, but as a finger-guessing message with three possible outcomes.
     */
    @Override
    void sendRps() {
        final RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if (roomInfo == null) {
            return;
        }
        RoomUser roomUser = RoomManager.getInstance().buildSelfRoomUser();
        SecureRandom random = new SecureRandom();
        final int max = 3;
        // nextInt(3) gives 0, 1 or 2. That value is both sent and shown locally through
        // showRpsResult.
        final int rand = random.nextInt(max);
        messageSender.sendFingerGuessingGame(roomInfo.getRyId(), roomInfo.getRoomId(),
                roomUser, rand, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(io.rong.imlib.model.Message message) {

                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        // This follows the same echo-after-success rule as sendDice, with
                        // type 6.
                        RoomMessageEvent event = new RoomMessageEvent();
                        RoomMessage roomMessage = new RoomMessage();
                        roomMessage.setType(6);
                        roomMessage.setContent(message.getContent());
                        event.setRoomMessage(roomMessage);
                        RoomManager.getInstance().addMessage(roomMessage);
                        EventBus.getDefault().post(event);
                        RoomManager.getInstance().stopCountDown();
                        RoomUser roomUser = RoomManager.getInstance().buildSelfRoomUser();
                        RoomMessageManager.getInstance().showRpsResult(roomUser, rand);
                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                        CommonToast.show(KlCore.getContext().getString(R.string.network_error));
                    }
                });
    }

    /**
     * Asks VipManager to refresh VIP data and does nothing with the outcome. No dialog is opened
     * in this method.
     */
    @Override
    public void showGameDialog() {
        exec(new ExecPresenter.Exec<Object>(false) {
            @Override
            protected Object compute() throws Exception {
                VipManager.Companion.getInstance().refreshVip();
                return null;
            }

            @Override
            protected void onResult(Object o) {

            }
        });
    }

    /**
     * Opens the card of the user sitting at the given seat index through loadUserCard. An empty
     * seat or a missing SeatInfo does nothing.
     */
    private void showSeatUser(int position) {
        final SeatInfo seatInfo = RoomManager.getInstance().getSeatInfo(position);
        if (seatInfo != null && seatInfo.getUser() != null) {
            loadUserCard(seatInfo.getUser().getUserId());
        }
    }

    /**
     * Fetches a gift by id from GetGiftById, stores its gift_info in RoomManager and shows it in
     * the view when one is attached.
     */
    @Override
    public void loadGiftInfo(int giftId) {
        exec(new ExecPresenter.Exec<RoomGiftPackInfo>(false) {
            @Override
            protected void onResult(RoomGiftPackInfo giftPackInfo) {
                // RoomManager is updated before the view check, so the gift info is stored even
                // when no view is attached.
                RoomManager.getInstance().setGiftInfo(giftPackInfo.getGift_info());
                LogUtil.d("jdoe",giftPackInfo.getGift_info().toString());
                if (view != null) {
                    view.showGiftInfo(giftPackInfo.getGift_info());
                }
            }

            @Override
            protected RoomGiftPackInfo compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/common/commonApi/GetGiftById");
                builder.addParam("id",giftId);
                return builder.buildSync(RoomGiftPackInfo.class).execute();
            }
        });
    }

    @Override
    public void loadUserCard(final long userId) {
        // This fetches the full User by id. showUserDialog then chooses between the seated dialog and
        // a -1 placeholder.
        exec(new ExecPresenter.Exec<User>(false) {
            @Override
            protected void onResult(User user) {
                showUserDialog(user);
            }

            @Override
            protected User compute() throws Exception {
                return ProviderFactory.getInstance().getRelationProvider().getUserById(userId);
            }
        });

    }

    /**
     * Stops the current game through RoomManager and refreshes the seat views on success. Without
     * a current room no request is made.
     */
    @Override
    public void stopGame() {
        RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if(roomInfo != null) {
            execChecked(new ExecPresenter.Exec<Object>() {
                @Override
                protected Object compute() throws Exception {
                    return RoomManager.getInstance().stopGame();
                }

                @Override
                protected void onResult(Object object) {
                    if (isViewAttached()) {
                        view.refreshSeats();
                    }
                }
            });
        }
    }

    /**
     * Sends a text message to the room channel and, on success, echoes it locally like the game
     * messages.
     */
    @Override
    void sendText(final String inputText) {
        final RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if (roomInfo == null) {
            return;
        }
        RoomUser roomUser = RoomManager.getInstance().buildSelfRoomUser();
        messageSender.sendRoomText(roomInfo.getRyId(), roomInfo.getRoomId(),
                roomUser, inputText, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(io.rong.imlib.model.Message message) {

                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        RoomMessageEvent event = new RoomMessageEvent();
                        RoomMessage roomMessage = new RoomMessage();
                        // Type 0 is plain text. Unlike the game messages, the raw input is also
                        // stored with setTextContent next to the sent content.
                        roomMessage.setType(0);
                        roomMessage.setTextContent(inputText);
                        roomMessage.setContent(message.getContent());
                        event.setRoomMessage(roomMessage);
                        RoomManager.getInstance().addMessage(roomMessage);
                        EventBus.getDefault().post(event);
                        RoomManager.getInstance().stopCountDown();
                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message,
                                        RongIMClient.ErrorCode errorCode) {
                        CommonToast.show(KlCore.getContext().getString(R.string.network_error));
                    }
                });
    }

    /**
     * Approves a user's wheel-game application in the current room. With no room, compute returns
     * null, and the result is ignored in either case.
     */
    @Override
    public void approveWheelGameApplication(final long userId) {
        exec(new ExecPresenter.Exec<Object>() {
            @Override
            protected Object compute() throws Exception {
                RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                if(roomInfo != null) {
                    return WheelGameManager.getInstance().approveApplication(roomInfo.getRoomId(), userId);
                }
                return null;
            }

            @Override
            protected void onResult(Object object) {
            }
        });
    }
    /**
     * Has the current RoomInfo fetch its adventure data, then shows the stored adventure in the
     * view.
     */
    @Override
    public void loadAdventure() {
        execChecked(new ExecPresenter.Exec<Object>(false) {
            @Override
            protected Object compute() throws Exception {
                RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                if (roomInfo != null) {
                    // fetchAdventureInfo takes the context from
                    // StorageProvider.resolveContext(null). The value it returns is not used;
                    // onResult reads the adventure back from the room instead.
                    return roomInfo.fetchAdventureInfo(StorageProvider.getInstance().resolveContext(null));
                }
                return null;
            }

            @Override
            protected void onResult(Object aBoolean) {
                // The room is read again at result time, so the shown adventure belongs to
                // whatever room is current then.
                RoomInfo currentRoom = RoomManager.getInstance().getCurrentRoom();
                if (currentRoom != null) {
                    view.showAdventure(currentRoom.getAdventure());
                }
            }

            // The override is empty, so failures neither call super nor show anything.
            @Override
            protected void onError(@NotNull LocaleException e) {

            }
        });
    }

    /**
     * Unlocks a seat through RoomManager and notifies seat listeners on success.
     * showUnlockSeatPopup passes the seat's id, not its index.
     */
    public void openSeat(final long roomId, final int seatIndex) {
        exec(new ExecPresenter.Exec<Boolean>() {
            @Override
            protected void onResult(Boolean aBoolean) {
                RoomManager.getInstance().notifySeatUpdate();
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected Boolean compute() throws Exception {
                return RoomManager.getInstance().openSeat(roomId, seatIndex);
            }
        });
    }

    /**
     * Fetches VIP info through getVipOrNull and hands it to the view, so showVipInfo may receive
     * null. No seat data is loaded here.
     */
    @Override
    public void loadSeats() {
        exec(new ExecPresenter.Exec<VipManager.VipInfo>(false) {
            @Override
            protected void onResult(VipManager.VipInfo vipInfo) {
                if (view != null) {
                    ((RoomContract.ContractView) view).showVipInfo(vipInfo);
                }
            }

            @Override
            protected VipManager.VipInfo compute() throws Exception {
                return VipManager.Companion.getInstance().getVipOrNull();
            }
        });
    }

    /**
     * Loads the room banner from RoomManager and passes it to the view when one is attached.
     */
    @Override
    public void loadBanner() {
        exec(new ExecPresenter.Exec<VoiceRoomBannerInfo>(false) {
            @Override
            protected void onResult(VoiceRoomBannerInfo info) {
                if (view != null) {
                    view.showBanner(info);
                }
            }

            @Override
            protected VoiceRoomBannerInfo compute() throws Exception {
                return RoomManager.getInstance().getBannerInfo();
            }
        });
    }

    /**
     * Approves a user's seat application through RoomManager.applySet with the current room's id.
     * The room is captured at call time and used when compute runs.
     */
    @Override
    public void approveSeatApplication(long userId, int seatIndex) {
        final RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        exec(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected void onResult(Boolean aBoolean) {

            }

            @Override
            protected Boolean compute() throws Exception {
                return RoomManager.getInstance().applySet(roomInfo.getRoomId(), userId ,seatIndex);
            }
        });
    }

    /**
     * Leaves the room held by RoomManager at call time and closes the view on success. The roomId
     * parameter is not used; the captured RoomInfo is sent instead.
     */
    @Override
    public void leaveRoom(final long roomId) {
        final RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        exec(new ExecPresenter.Exec<Object>(true) {

            @Override
            protected Object compute() throws Exception {
                return RoomManager.getInstance().leaveRoom(roomInfo);
            }

            @Override
            protected void onResult(Object o) {
                if (view != null) {
                    view.closeRoom();
                }
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }
        });
    }

    /**
     * Turns on the microphone for a seat and notifies seat listeners on success. The seat detail
     * dialog calls it with the seat's id.
     */
    public void openMicrophone(final long roomId, final int seatIndex) {
        exec(new ExecPresenter.Exec<Object>(false) {
            @Override
            protected void onResult(Object aBoolean) {
                RoomManager.getInstance().notifySeatUpdate();
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected Object compute() throws Exception {
                return RoomManager.getInstance().openMicrophone(roomId, seatIndex);
            }
        });
    }

    /**
     * Clears RoomManager's gift cache inside execChecked. The outcome is ignored.
     */
    @Override
    public void clearGiftCache() {
        execChecked(new ExecPresenter.Exec<Object>() {
            @Override
            protected Object compute() throws Exception {
                RoomManager.getInstance().clearGiftCache();
                return null;
            }

            @Override
            protected void onResult(Object o) {

            }
        });
    }

    /**
     * Rejects a wheel-game application in the current room. Like the approve call, it returns null
     * with no room and ignores the result.
     */
    @Override
    public void rejectWheelGameApplication(final long userId) {
        exec(new ExecPresenter.Exec<Object>() {
            @Override
            protected Object compute() throws Exception {
                RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                if(roomInfo != null) {
                    return WheelGameManager.getInstance().rejectApplication(roomInfo.getRoomId(), userId);
                }
                return null;
            }

            @Override
            protected void onResult(Object object) {
            }
        });
    }

    /**
     * Asks the pay center whether the user has made a first voice-room payment and passes
     * getIs_first_pay to setLocked on the view.
     */
    @Override
    public void startGame() {
        exec(new ExecPresenter.Exec<RoomFirstPayBean>(false) {
            @Override
            protected RoomFirstPayBean compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("matche.paycenter/payCenterApi/checkIsVoiceRoomFirstPay");
                return builder.buildSync(RoomFirstPayBean.class).execute();
            }
            @Override
            protected void onResult(RoomFirstPayBean result) {
                if (view != null) {
                    ((RoomContract.ContractView) view).setLocked(result.getIs_first_pay());
                }
            }
        });
    }

    /**
     * Shows a one-item popup for a locked seat. Choosing it unlocks the seat when the room and
     * seat still exist.
     */
    private void showUnlockSeatPopup(View view,int seatIndex) {
        List<PopupBean> list = new ArrayList<>();
        PopupBean bean = new PopupBean();
        bean.setImgRes(R.mipmap.room_seat_pop_unlock);
        bean.setText(KlCore.getContext().getString(R.string.unlock));
        list.add(bean);
        RoomPopupWindow window = new RoomPopupWindow(getContext2(), list, true);
        window.showAtView(view);
        // The listener reads the room and seat when the item is tapped, so a seat removed in the
        // meantime is skipped. The popup is dismissed either way.
        window.setPopupListener(position -> {
            RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
            final SeatInfo seatInfo = RoomManager.getInstance().getSeatInfo(seatIndex);
            if (seatInfo != null && roomInfo != null) {
                openSeat(roomInfo.getRoomId(), seatInfo.getSeatId());
            }
            window.dismiss();
        });
    }

    @Override
    public void agreeSeat(final long roomId, final int seatIndex) {
        exec(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected void onResult(Boolean aBoolean) {

            }

            @Override
            protected Boolean compute() throws Exception {
                return RoomManager.getInstance().agreeSit(roomId, seatIndex);
            }
        });
    }

    /**
     * Turns off a seat's microphone and notifies seat listeners on success.
     */
    public void closeMicrophone(final long roomId, final int seatIndex) {
        exec(new ExecPresenter.Exec<Object>(false) {
            @Override
            protected void onResult(Object o) {
                RoomManager.getInstance().notifySeatUpdate();
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected Object compute() throws Exception {
                return RoomManager.getInstance().closeMicrophone(roomId, seatIndex);
            }
        });
    }

    /**
     * Owner popup for an empty enabled seat. Position 0 opens the invite list for this seat and
     * position 1 locks the seat.
     */
    private void showSeatPopup(View view, int seatIndex) {
        List<PopupBean> list = new ArrayList<>();
        PopupBean bean = new PopupBean();
        bean.setImgRes(R.mipmap.room_seat_pop_invite);
        bean.setText(KlCore.getContext().getString(R.string.invite));
        list.add(bean);
        PopupBean bean1 = new PopupBean();
        bean1.setImgRes(R.mipmap.room_seat_pop_lock);
        bean1.setText(KlCore.getContext().getString(R.string.lock));
        list.add(bean1);
        RoomPopupWindow window = new RoomPopupWindow(getContext2(), list, true);
        window.showAtView(view);
        window.setPopupListener(position -> {
            // Resetting inviteLastScore to "0" and refreshingUserList to false starts the invite
            // list from its first page in a new dialog. inviteSeatIndex records which seat later
            // row taps will use.
            if(position == 0){
                RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                inviteLastScore = "0";
                refreshingUserList = false;
                inviteSeatIndex = seatIndex;
                if (roomInfo != null) {
                    loadInviteUsers(roomInfo.getRoomId());
                }
            }else if(position == 1){
                // Locking reads the room and seat again at tap time and passes the seat's id to
                // closeSeat.
                RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                final SeatInfo seatInfo = RoomManager.getInstance().getSeatInfo(seatIndex);
                if (seatInfo != null && roomInfo != null) {
                    closeSeat(roomInfo.getRoomId(), seatInfo.getSeatId());
                }
            }
            window.dismiss();
        });
    }

    /**
     * Builds and shows a new user-list dialog for the first page of either list, replacing the
     * userListDialog field so later pages append to this dialog.
     */
    private void showUserListDialog(final List<RoomUser> roomUsers, final long roomId, final boolean isOnline ) {
        userListDialog = new RoomUserListDialog(getContext2(), roomUsers);
        // The host hint is shown only for the online list. The room creator, when known, is marked
        // as host.
        userListDialog.setShowHostHint(isOnline);
        RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if (roomInfo != null) {
            UserBase creator = roomInfo.getCreator();
            if (creator != null) {
                userListDialog.setHostUserId(creator.getUserId());
            }
        }
        userListDialog.setListener(new RoomUserListDialog.IRoomUserDialog() {
            @Override
            public void onLoadMore() {
                // Load-more ends the spinner, marks the next load as a refresh and calls the
                // loader for the current mode. The loader reuses the stored cursor, so the next
                // page is appended.
                userListDialog.finishRefresh();
                refreshingUserList = true;
                if (onlineMode) {
                    loadOnlineUsers(roomId);
                } else {
                    loadInviteUsers(roomId);
                }
            }

            @Override
            public void onUserClick(RoomUser roomUser, int index) {
                if (onlineMode) {
                    showUserDetail(roomUser);
                } else {
                    // In invite mode only the owner acts. Applicants are seated at the seat whose
                    // popup opened the list. The owner's own row opens the detail card, and any
                    // other user gets an invite to that seat. For non-owners the click only closes
                    // the dialog.
                    if (RoomManager.getInstance().isRoomOwner()) {
                        SeatInfo seatInfo = RoomManager.getInstance().getSeatInfo(inviteSeatIndex);
                        if (roomUser.isApproveUser()) {
                            approveSeatApplication(roomUser.getUserId(), seatInfo.getSeatId());
                        } else {
                            if(roomUser.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                                showUserDetail(roomUser);
                            }else {
                                RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                                sendSeatInvite(roomInfo.getRoomId(), seatInfo.getSeatId(), roomUser.getUserId());
                            }
                        }
                    }
                }
                userListDialog.dismiss();
            }

            // An avatar tap always opens the detail card, whatever the mode or ownership, and
            // closes the list first.
            @Override
            public void onAvatarClick(RoomUser roomUser, int position) {
                userListDialog.dismiss();
                showUserDetail(roomUser);
            }

            // Only the owner acts here. An applicant is approved with seat index 0, and the list
            // is dismissed only on the owner's path.
            @Override
            public void onApprove(RoomUser roomUser, int position) {
                if (RoomManager.getInstance().isRoomOwner()) {
                    if (roomUser.isApproveUser()) {
                        approveSeatApplication(roomUser.getUserId(), 0);
                    }
                    userListDialog.dismiss();
                }
            }
        });
        userListDialog.show();
    }

    /**
     * Removes the given user from a seat through RoomManager. The result is ignored and errors go
     * to handleRoomException.
     */
    public void kickOutSeat(final long roomId, final int seatIndex, final long userId) {
        exec(new ExecPresenter.Exec<Boolean>() {
            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected void onResult(Boolean aBoolean) {

            }

            @Override
            protected Boolean compute() throws Exception {
                return RoomManager.getInstance().kickOutSeat(roomId, seatIndex, userId);
            }
        });
    }

    /**
     * Shows the detail card for a user from one of the lists. A seated user gets their real seat,
     * and anyone else gets a SeatInfo placeholder.
     */
    private void showUserDetail(final RoomUser roomUser) {
        SeatInfo seat = RoomManager.getInstance().getSeatByUserId(roomUser.getUserId());
        if (seat == null) {
            // A seat id of -1 with zero fields marks a user who is not seated, so the detail
            // dialog can treat them as off-seat.
            seat = new SeatInfo(-1,0,0,0,roomUser);
        }

        showSeatDetailDialog(seat);
    }

    /**
     * Builds the user detail dialog for a seat and routes each action to the matching presenter
     * call. Every handler dismisses the dialog after acting, even when no room is current.
     */
    private void showSeatDetailDialog(final SeatInfo seatInfo) {
        if (seatInfo != null) {
            RoomUserDetailDialog dialog = new RoomUserDetailDialog(getContext2(), seatInfo);
            dialog.setListener(new RoomUserDetailDialog.IUserDetail() {
                // leaveSeat receives the seat id from the SeatInfo the dialog was built with. For
                // a -1 placeholder that id is -1.
                @Override
                public void onLeaveSeat() {
                    RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                    if (roomInfo != null) {
                        leaveSeat(roomInfo.getRoomId(), seatInfo.getSeatId());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onToggleOwnMic(SeatInfo seat) {
                    RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                    if (roomInfo != null) {
                        // A taken seat goes to closeMicrophone. A free seat
                        // goes to openMicrophone, but only after microphone
                        // permission is granted.
                        if (RoomManager.getInstance().isSeatTaken(seat.getSeatId())) {
                            closeMicrophone(roomInfo.getRoomId(), seatInfo.getSeatId());
                        } else {
                            PermissionHelper helper = new PermissionHelper((Activity) getContext2());
                            helper.setPermissionSuccessListener(permissions -> openMicrophone(roomInfo.getRoomId(), seatInfo.getSeatId()));
                            helper.setPermissionFailListener((permissions, deniedPermissions, requestCode) -> {});
                            helper.requestPermissions(Manifest.permission_group.MICROPHONE);
                        }
                    }
                    dialog.dismiss();
                }

                // The kick request needs both a current room and a seated user. The user id comes
                // from the SeatInfo, not from any list row.
                @Override
                public void onRemoveFromSeat() {
                    RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                    if (roomInfo != null && seatInfo.getUser() != null) {
                        kickOutSeat(roomInfo.getRoomId(), seatInfo.getSeatId(), seatInfo.getUser().getUserId());
                    }
                    dialog.dismiss();
                }

                // Hands the seat to the view's gift panel. The dialog closes whether or not a view
                // is attached.
                @Override
                public void onSendGift(SeatInfo seat) {
                    if (view != null) {
                        view.showGiftPanel(seat);
                    }
                    dialog.dismiss();
                }

                // Toggles another user's microphone. Unlike onToggleOwnMic, opening it asks for no
                // permission.
                @Override
                public void onToggleOtherMic(SeatInfo seat) {
                    RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                    if (roomInfo != null) {
                        if (RoomManager.getInstance().isSeatTaken(seat.getSeatId())) {
                            closeMicrophone(roomInfo.getRoomId(), seatInfo.getSeatId());
                        } else {
                            openMicrophone(roomInfo.getRoomId(), seatInfo.getSeatId());
                        }
                    }
                    dialog.dismiss();
                }

                // Invites the shown user with seat id 0, not with a seat chosen from a popup.
                @Override
                public void onInvite(RoomUser user) {
                    RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                    if (roomInfo != null) {
                        sendSeatInvite(roomInfo.getRoomId(), 0, user.getUserId());
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Routes a seat tap. An occupied seat opens the occupant's card. An empty seat shows the owner
     * a lock or unlock popup, and gives a non-owner an apply-seat dialog when the seat is
     * available and they are not already seated.
     */
    @Override
    public void onSeatClick(View view, int seatIndex, long userId) {
        if (!RoomManager.getInstance().hasSeatUser(seatIndex)) {
            if(RoomManager.getInstance().isRoomOwner()) {
                // An enabled seat offers invite and lock. A disabled seat offers only unlock.
                if(RoomManager.getInstance().isSeatEnabled(seatIndex)) {
                    showSeatPopup(view, seatIndex);
                }else {
                    showUnlockSeatPopup(view, seatIndex);
                }
            }else {
                // Non-owners see the dialog only when the seat is available and they hold no seat.
                // Otherwise the tap does nothing.
                if (RoomManager.getInstance().isSeatAvailable(seatIndex) && !RoomManager.getInstance().isUserOnSeat()) {
                   TipsDialog.TipsDialogBuilder builder = TipsDialog.newBuilder();
                   builder.setTitle(KlCore.getContext().getString(R.string.apply_seat));
                   builder.setOkListener(new DialogBtnListener<TipsDialog>() {
                        @Override
                        public boolean onClick(@NonNull TipsDialog selfDialog, View view) {
                            // getContext2() must be an Activity here or the cast throws
                            // ClassCastException. The seat request runs only from the granted
                            // callback; a denial does nothing.
                            PermissionHelper helper = new PermissionHelper((Activity) getContext2());
                            helper.setPermissionSuccessListener(permissions -> {
                                // The flag is read when permission is granted, not when the seat
                                // was tapped. A value of 1 sends an ApplySit request through
                                // applyForSeat. Any other value calls autoSit through
                                // sitDown.
                                RoomInfo currentRoom = RoomManager.getInstance().getCurrentRoom();
                                if (currentRoom != null && currentRoom.getNeedApplyMicrophone() == 1) {
                                    applyForSeat(seatIndex);
                                } else if (currentRoom != null) {
                                    sitDown(seatIndex);
                                }
                            });
                            helper.setPermissionFailListener((permissions, deniedPermissions, requestCode) -> {});
                            helper.requestPermissions(Manifest.permission_group.MICROPHONE);
                            return false;
                        }
                    });
                    Dialog dialog = builder.create(getContext2());
                    // On API 26 and later the dialog window type is set to TYPE_BASE_APPLICATION
                    // before the dialog is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
                    }
                    dialog.show();
                }
            }
        }else {
            // Goes through loadUserCard, which fetches the full user before a dialog is shown.
            showSeatUser(seatIndex);
        }
    }


    /**
     * Appends a later page to the open dialog. With no dialog, the rows are dropped.
     */
    private void updateUserListDialog(List<RoomUser> roomUserList) {
        if (userListDialog != null) {
            userListDialog.appendUsers(roomUserList);
        }
    }

    /**
     * Chooses between appending and opening a new dialog from refreshingUserList. For example, the
     * first online page after showOnlineUsers opens a dialog, and a page loaded by load-more is
     * appended to it.
     */
    private void handleUserList(final List<RoomUser> roomUserList, final long roomId, final boolean isOnline) {
        if (refreshingUserList) {
            updateUserListDialog(roomUserList);
        } else {
            showUserListDialog(roomUserList, roomId, isOnline);
        }
    }



    /**
     * Sends an InviteSit request to the server. The seatIndex value goes out as seat_id, and
     * callers pass a SeatInfo id or 0. A success shows the "invited" toast.
     */
    public void sendSeatInvite(final long roomId, final int seatIndex, final long userId) {
        exec(new ExecPresenter.Exec<Object>() {
            @Override
            protected void onResult(Object aBoolean) {
                CommonToast.show(KlCore.getContext().getString(R.string.invited));
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected Object compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/voiceRoom/voiceRoomApi/InviteSit");
                builder.addParam("room_id",roomId);
                builder.addParam("seat_id",seatIndex);
                builder.addParam("be_invited_uid",userId);
                return builder.buildSync(RoomInviteUserResponse.class).execute();
            }
        });
    }

    /**
     * Saves the room announcement on the server and, on success, stores the same content locally
     * as the room title.
     */
    @Override
    public void updateAnnouncement(final String content, final long roomId, final boolean isTemplate) {
        exec(new ExecPresenter.Exec<Object>() {
            @Override
            protected void onResult(Object o) {
                RoomManager.getInstance().setRoomTitle(content);
                CommonToast.show(KlCore.getContext().getString(R.string.save_success));
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                RoomManager.getInstance().handleRoomException(e);
            }

            @Override
            protected Object compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/voiceRoom/voiceRoomApi/UpdateAnnouncement");
                builder.addParam("room_id",roomId);
                builder.addParam("announcement", content);
                // The flag is sent as an integer: true becomes is_template=1 and false becomes 0.
                builder.addParam("is_template", isTemplate ? 1 : 0);
                return builder.buildSync(BaseResponse.class).execute();
            }
        });
    }

    /**
     * Has RoomManager apply the microphone state described by the given RoomInfo inside exec. The
     * result is ignored.
     */
    @Override
    public void applyMicState(RoomInfo roomInfo) {
        exec(new ExecPresenter.Exec<Object>() {
            @Override
            protected Object compute() throws Exception {
                RoomManager.getInstance().applyRoomMicState(roomInfo);
                return null;
            }

            @Override
            protected void onResult(Object o) {

            }
        });

    }

    /**
     * Uses only the id of the given UserBase and fetches the full User through loadUserCard.
     */
    @Override
    public void showUserCard(UserBase user) {
        loadUserCard(user.getUserId());
    }

    @Override
    public void showUserDialog(User user) {
        // loadUserCard passes on whatever the relation provider returned. A null User shows nothing.
        if(user == null){
            return ;
        }
        // The seat is looked up by user id to decide whether the user is seated.
        final SeatInfo info = RoomManager.getInstance().getSeatByUserId(user.getUserId());
        if (info != null){
            // For a seated user, the room's copy of the user is refreshed from the fetched User.
            // The dialog opens only when updateRoomUser returns a non-null RoomUser.
            RoomUser userFollow = RoomManager.getInstance().updateRoomUser(user);

            if(userFollow != null){
                showSeatDetailDialog(info);
            }
        }else {
            // An unseated user is converted to a RoomUser and shown on a -1 placeholder seat, as
            // in showUserDetail.
            RoomUser newUser = RoomUser.fromUser(user);
            showSeatDetailDialog(new SeatInfo(-1,0,0,0,newUser));
        }

    }
}
