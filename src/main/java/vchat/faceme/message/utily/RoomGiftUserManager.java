/*
 * Holds one shared selected position, starting at 0, in a singleton created on first getInstance
 * through the holder class; any int is stored unchecked.
 */
package vchat.faceme.message.utily;

public class RoomGiftUserManager {
    int selectedPosition = 0;

    private static final class HOLDER {
        public static final RoomGiftUserManager INSTANCE = new RoomGiftUserManager();
    }

    public static final RoomGiftUserManager getInstance() {
        return HOLDER.INSTANCE;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
