package vchat.faceme.message.room;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import vchat.common.entity.GiftInfo;
import vchat.common.entity.RoomUser;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.event.GameGiftEvent;
import vchat.common.event.RoomInfoChangeEvent;
import vchat.common.event.RoomMessageEvent;
import vchat.common.event.RoomSeatSpeakerEvent;
import vchat.common.event.RoomSeatUpdateEvent;
import vchat.common.event.StartAdventureEvent;
import vchat.common.im.bean.RoomMessage;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.voice.Adventure;
import vchat.common.voice.CoinList;
import vchat.common.voice.CoinListItem;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.SeatInfo;
import vchat.common.voice.manager.RoomActionEnum;
import vchat.common.voice.manager.RoomManager;
import vchat.common.voice.manager.WheelGameManager;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.TipsDialog;
import vchat.common.widget.room.RoomCoinView;
import vchat.faceme.message.R;
import vchat.faceme.message.room.adapter.RoomMessageAdapter;
import vchat.faceme.message.room.game.adventure.AdventureGameFragment;
import vchat.faceme.message.widget.room.GiftAnimationView;
import vchat.faceme.message.widget.room.RoomControlPanel;
import vchat.faceme.message.widget.room.RoomGameCenterView;
import vchat.faceme.message.widget.room.RoomMessageView;
import vchat.faceme.message.widget.room.SeatPanelView;

/**
 * The voice room: name and online count on top, the seats, the game banners, the messages and the
 * control bar. It shows RoomManager's current room and leaves when the room is gone.
 */
@Route(path = "/message/voiceroom")
public class VoiceRoomActivity extends ForegroundActivity<RoomPresenter> implements RoomContract.ContractView,
        RoomManager.IRoomActionListener {

    AppCompatImageView ivBack;
    TextView tvRoomname;
    AppCompatImageView ivNotice;
    AppCompatImageView ivQuit;
    TextView chatting;
    TextView onlineNumbers;
    SeatPanelView seatPanel;
    RecyclerView messageView;
    RoomControlPanel bottomPanel;
    ScrollView mBg;
    FaceImageView roomBg;
    RoomCoinView roomCoinView;
    RoomGameCenterView roomGameCenter;
    RoomMessageView roomNotificationView;
    View roomToolbar;
    FrameLayout mGameContainer;
    GiftAnimationView mGiftAnimationView;

    private Unbinder unbinder;
    private RoomMessageAdapter messageAdapter;

    @Nullable
    @Override
    protected RoomPresenter createPresenter() {
        return new RoomPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voiceroom);
        unbinder = ButterKnife.bind(this);
        RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if (roomInfo == null) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        RoomManager.getInstance().addActionListener(this);

        messageAdapter = new RoomMessageAdapter(new ArrayList<>(RoomManager.getInstance().getMessages()));
        messageView.setLayoutManager(new LinearLayoutManager(this));
        messageView.setAdapter(messageAdapter);

        seatPanel.setSeatPanelListener(new SeatPanelView.ISeatPanel() {
            @Override
            public void onSeatClick(View view, int index) {
                clickSeat(view, index);
            }

            @Override
            public void onSeatChildClick(View view, int index) {
                if (view.getId() == R.id.coin_layout) {
                    SeatInfo seat = RoomManager.getInstance().getSeatInfo(index);
                    if (seat != null && seat.getUser() != null) {
                        showCoinList(seat.getUser().getUserId());
                    }
                } else {
                    clickSeat(view, index);
                }
            }
        });

        bottomPanel.setActivity(this);
        bottomPanel.setRoomPannelListener(new RoomControlPanel.IRoomPannel() {
            @Override
            public void onPanelShown() {
                scrollToLastMessage();
            }

            @Override
            public void onKeyboardShown() {
                scrollToLastMessage();
            }

            @Override
            public void onKeyboardHidden() {
            }

            @Override
            public void onGiftClick() {
                RoomManager.getInstance().openGiftPanel(VoiceRoomActivity.this);
            }

            @Override
            public void onGameClick() {
                showGameDialog();
            }

            @Override
            public void sendText(String content) {
                presenter.sendText(content);
            }

            @Override
            public void onHeadDrawClick() {
                headDraw();
            }
        });

        roomGameCenter.setActivity(this);
        roomNotificationView.setCallBack(userBase -> presenter.loadUserCard(userBase.getUserId()));

        showRoom(roomInfo);
        presenter.applyMicState(roomInfo);
        presenter.loadBanner();
        presenter.loadSeats();
        presenter.startGame();
        presenter.loadAdventure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        RoomManager.getInstance().removeActionListener(this);
        if (roomGameCenter != null) {
            roomGameCenter.stopAutoScroll();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void onViewClicked(View view) {
        RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_quit) {
            if (roomInfo != null) {
                presenter.leaveRoom(roomInfo.getRoomId());
            } else {
                finish();
            }
        } else if (roomInfo == null) {
            finish();
        } else if (id == R.id.iv_notice) {
            showAnnouncement(roomInfo);
        } else if (id == R.id.online_numbers_click) {
            presenter.showOnlineUsers(roomInfo.getRoomId());
        } else if (id == R.id.room_coin_click) {
            showCoinList(null);
        }
    }

    private void showRoom(RoomInfo roomInfo) {
        tvRoomname.setText(roomInfo.getName());
        onlineNumbers.setText(String.valueOf(roomInfo.getOnlineNum()));
        chatting.setText(roomInfo.getNeededAnnouncement());
        roomBg.load(roomInfo.getBackground_img());
        seatPanel.setSeatInfo(roomInfo.getSeats());
    }

    private void clickSeat(View view, int index) {
        SeatInfo seat = RoomManager.getInstance().getSeatInfo(index);
        long userId = seat != null && seat.getUser() != null ? seat.getUser().getUserId() : 0;
        presenter.onSeatClick(view, index, userId);
    }

    private void scrollToLastMessage() {
        if (messageAdapter.getItemCount() > 0) {
            messageView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /** The owner edits the announcement; everyone else reads it. */
    private void showAnnouncement(RoomInfo roomInfo) {
        if (RoomManager.getInstance().isRoomOwner()) {
            EditText editText = new EditText(this);
            editText.setText(roomInfo.getNeededAnnouncement());
            new AlertDialog.Builder(this)
                    .setTitle(R.string.billboard)
                    .setView(editText)
                    .setPositiveButton(R.string.send, (dialog, which) ->
                            presenter.updateAnnouncement(editText.getText().toString(), roomInfo.getRoomId(), false))
                    .show();
        } else {
            TipsDialog.TipsDialogBuilder builder = TipsDialog.newBuilder();
            builder.setTitle(getString(R.string.billboard));
            builder.setContent(roomInfo.getNeededAnnouncement());
            builder.setCancelText(null);
            builder.create(this).show();
        }
    }

    private void showGameDialog() {
        RoomBottomGameDialog dialog = new RoomBottomGameDialog();
        dialog.setItemListener(new RoomBottomGameDialog.ItemListener() {
            @Override
            public void onTruthDareClick() {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.game_container, new AdventureGameFragment())
                        .commitAllowingStateLoss();
                mGameContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFingerClick() {
                presenter.sendRps();
            }

            @Override
            public void onDiceClick() {
                presenter.sendDice();
            }

            @Override
            public void onHeartDrawClick() {
                headDraw();
            }
        });
        dialog.show(getSupportFragmentManager(), "room_game");
    }

    /**
     * The owner answers a pending wheel application first; otherwise the owner creates the wheel
     * game and anyone else applies to create one.
     */
    private void headDraw() {
        RoomUser pending = WheelGameManager.getInstance().getPendingUser();
        if (RoomManager.getInstance().isRoomOwner() && pending != null) {
            TipsDialog.TipsDialogBuilder builder = TipsDialog.newBuilder();
            builder.setContent(pending.getNickname());
            builder.setOkListener((selfDialog, v) -> {
                presenter.approveWheelGameApplication(pending.getUserId());
                return false;
            });
            builder.setCancelListener((selfDialog, v) -> {
                presenter.rejectWheelGameApplication(pending.getUserId());
                return false;
            });
            builder.create(this).show();
        } else {
            presenter.createWheelGame();
        }
    }

    /** The room's coin ranking, or the ranking of the gifts one seated user received. */
    private void showCoinList(Long seatUserId) {
        RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if (roomInfo == null) {
            return;
        }
        RxTools2Kt.subscribe(new IExec<CoinList>() {
            @Override
            public CoinList execute() throws Exception {
                return roomInfo.fetchCoinList(seatUserId);
            }

            @Override
            public void onSuccess(CoinList coinList) {
                StringBuilder text = new StringBuilder();
                for (CoinListItem item : coinList.getList()) {
                    text.append(item.getRank() + 1).append(". ").append(item.getBase().getNickname())
                            .append("  ").append(item.getCount()).append('\n');
                }
                TipsDialog.TipsDialogBuilder builder = TipsDialog.newBuilder();
                builder.setContent(text.toString().trim());
                builder.setCancelText(null);
                builder.create(VoiceRoomActivity.this).show();
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                CommonToast.show(e.getMessage());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomMessage(RoomMessageEvent event) {
        RoomMessage message = event.getRoomMessage();
        if (message != null && messageAdapter != null) {
            messageAdapter.addData(message);
            scrollToLastMessage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeatUpdate(RoomSeatUpdateEvent event) {
        refreshSeats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeatSpeaker(RoomSeatSpeakerEvent event) {
        seatPanel.refresh(event.getSeatIndex());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameGift(GameGiftEvent event) {
        seatPanel.refresh(event.getGiftId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomInfoChange(RoomInfoChangeEvent event) {
        RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if (roomInfo != null) {
            showRoom(roomInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdventureEvent(StartAdventureEvent event) {
        showAdventure(event.getAdventure());
    }

    @Override
    public void onRoomAction(RoomActionEnum action) {
        if (action == RoomActionEnum.LEAVE_ROOM) {
            finish();
        }
    }

    @Override
    public void showBanner(VoiceRoomBannerInfo bannerInfo) {
        if (bannerInfo != null && bannerInfo.getBanner_list() != null && !bannerInfo.getBanner_list().isEmpty()) {
            roomGameCenter.setVisibility(View.VISIBLE);
            roomGameCenter.setGameData(bannerInfo);
        } else {
            roomGameCenter.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeRoom() {
        finish();
    }

    @Override
    public void showGiftPanel(SeatInfo seatInfo) {
        if (seatInfo != null && seatInfo.getUser() != null) {
            RoomManager.getInstance().openGiftPanelForUser(this, seatInfo.getUser().getUserId());
        }
    }

    @Override
    public void refreshSeats() {
        RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
        if (roomInfo != null) {
            seatPanel.setSeatInfo(roomInfo.getSeats());
            onlineNumbers.setText(String.valueOf(roomInfo.getOnlineNum()));
        }
    }

    @Override
    public void showAdventure(Adventure adventure) {
        if (adventure == null) {
            mGameContainer.setVisibility(View.GONE);
        } else {
            mGameContainer.setVisibility(View.VISIBLE);
            if (getSupportFragmentManager().findFragmentById(R.id.game_container) == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.game_container, new AdventureGameFragment())
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {
        if (vipInfo != null) {
            bottomPanel.setVipInfo(vipInfo);
        }
    }

    /** The gift the presenter fetched for the room (kept in RoomManager) is sent from the gift panel. */
    @Override
    public void showGiftInfo(GiftInfo giftInfo) {
        if (giftInfo != null) {
            RoomManager.getInstance().openGiftPanel(this);
        }
    }

    @Override
    public void setMuted(boolean muted) {
        if (muted) {
            roomGameCenter.showCombo();
        } else {
            roomGameCenter.showPagerAfterCombo();
        }
    }

    @Override
    public void setLocked(boolean locked) {
        bottomPanel.setRedDotVisible(locked);
        if (locked) {
            new FirstPayDialog(() -> LocalH5Provider.getInstance().openFirstPay(this, "", "?from=15"))
                    .show(getSupportFragmentManager(), "first_pay");
        }
    }
}
