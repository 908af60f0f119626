package vchat.faceme.message.utily;

public class RoomGiftUserManager {
    int giftCount = 0;

    private static final class HOLDER {
        public static final RoomGiftUserManager INSTANCE = new RoomGiftUserManager();
    }

    public static final RoomGiftUserManager getInstance() {
        return HOLDER.INSTANCE;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int count) {
        giftCount = count;
    }
}
