package vchat.faceme.message.room;

import vchat.common.entity.GiftInfo;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;
import vchat.common.voice.Adventure;
import vchat.common.voice.SeatInfo;

/**
 * View side of the room screen, driven by RoomContract$Presenter; it also shows banner, seats,
 * gifts and mute and lock state.
 */
public interface RoomContract$ContractView extends ForegroundView {

    public void showBanner(VoiceRoomBannerInfo bannerInfo);

    public void refreshRoom();

    public void showSeat(SeatInfo seatInfo);

    public void refreshSeats();

    void showAdventure(Adventure adventure);

    void showVipInfo(VipManager.VipInfo vipInfo);

    void showGiftInfo(GiftInfo giftInfo);

    void setMuted(boolean muted);

    void setLocked(boolean locked);

}
