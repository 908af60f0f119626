package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Data of the voice room seat requests: the seat the user now sits on.
 */
public class GotSeatBean {
    @SerializedName("seat_id")
    private int seat_id;

    public int getSeat_id() {
        return seat_id;
    }
}
