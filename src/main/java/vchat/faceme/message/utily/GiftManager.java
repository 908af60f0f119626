package vchat.faceme.message.utily;

/**
 * This is a process-wide singleton built on first getInstance through the holder class. The position
 * starts at 0 and any int is accepted.
 */
public class GiftManager {
    int selectedPosition = 0;

    private static final class HOLDER {
        public static final GiftManager INSTANCE = new GiftManager();
    }

    public static final GiftManager getInstance() {
        return HOLDER.INSTANCE;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
