package vchat.faceme.message.room;

import vchat.common.entity.GiftInfo;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;
import vchat.common.voice.Adventure;
import vchat.common.voice.SeatInfo;
import android.view.View;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.voice.RoomInfo;

public interface RoomContract {

    /**
     * View side of the room screen, driven by Presenter; it also shows banner, seats,
     * gifts and mute and lock state.
     */
    interface ContractView extends ForegroundView {

        public void showBanner(VoiceRoomBannerInfo bannerInfo);

        public void closeRoom();

        public void showGiftPanel(SeatInfo seatInfo);

        public void refreshSeats();

        void showAdventure(Adventure adventure);

        void showVipInfo(VipManager.VipInfo vipInfo);

        void showGiftInfo(GiftInfo giftInfo);

        void setMuted(boolean muted);

        void setLocked(boolean locked);

    }

    /**
     * Presenter contract for the voice room, bound to ContractView.
     */
    abstract class Presenter extends ForegroundPresenter<ContractView> {

        public abstract void startGame();

        public abstract void showUserDialog(User user);

        public abstract void clearGiftCache();

        public abstract void loadSeats();

        public abstract void createWheelGame();

        public abstract void refreshRoomInfo(long roomId);

        public abstract void loadGiftInfo(int giftId);

        public abstract void onSeatClick(View view, int index, long memberId);

        public abstract void refuseSeat(long roomId, int seatId);

        public abstract void showUserCard(UserBase user);

        public abstract void loadUserInfo(long userId);

        public abstract void checkFirstPay();

        public abstract void applyForSeat(int seatIndex);

        public abstract void approveWheelGameApplication(long userId);

        public abstract void stopGame();

        public abstract void showGameDialog();

        public abstract void loadUserCard(long userId);

        public abstract void showOnlineUsers(long roomId);

        public abstract void rejectWheelGameApplication(long userId);

        public abstract void leaveRoom(long roomId);

        public abstract void loadBanner();

        public abstract void agreeSeat(long roomId, int seatIndex);

        public abstract void loadAdventure();

        public abstract void applyMicState(RoomInfo roomInfo);

        public abstract void approveSeatApplication(long userId, int index);

        /**
         * These three are package-private, so only a subclass in this package can implement them and
         * only code in this package can call them.
         */
        abstract void sendText(String text);

        public abstract void updateAnnouncement(String content, long roomId, boolean isTemplate);

        abstract void sendDice();

        abstract void sendRps();

    }
}
