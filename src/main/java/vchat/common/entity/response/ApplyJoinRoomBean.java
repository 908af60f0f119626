package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

/**
 * Data of /matche/user/userApi/ApplyJoinNightClub: the place in the guest queue.
 */
public class ApplyJoinRoomBean {
    @SerializedName("queue_position")
    private int level;

    public int getLevel() {
        return level;
    }
}
