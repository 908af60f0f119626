package vchat.common.entity;

/**
 * A gift being sent in a voice room: which gift, how many, from whom to whom, in which room and
 * to which seat.
 */
public class ComboGift {
    private RoomGift giftBean;
    private int count;
    private long roomId;
    private int seatId;
    private RoomUser fromUser;
    private RoomUser toUser;

    /**
     * The room form of a catalogue gift; a gift that already is one is returned as it is.
     */
    public static RoomGift getFromGiftBean(GiftBean gift) {
        if (gift instanceof RoomGift) {
            return (RoomGift) gift;
        }
        RoomGift roomGift = new RoomGift();
        roomGift.id = gift.id;
        roomGift.gitfName = gift.gitfName;
        roomGift.giftUrl = gift.giftUrl;
        roomGift.giftPrice = gift.giftPrice;
        roomGift.isEffect = gift.isEffect;
        roomGift.effectUrl = gift.effectUrl;
        roomGift.type = gift.type;
        return roomGift;
    }

    public RoomGift getGiftBean() {
        return giftBean;
    }

    public void setGiftBean(RoomGift giftBean) {
        this.giftBean = giftBean;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public RoomUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(RoomUser fromUser) {
        this.fromUser = fromUser;
    }

    public RoomUser getToUser() {
        return toUser;
    }

    public void setToUser(RoomUser toUser) {
        this.toUser = toUser;
    }
}
