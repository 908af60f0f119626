package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Data of checkIsVoiceRoomFirstPay: whether the user has not paid in a voice room yet.
 */
public class RoomFirstPayBean {
    @SerializedName("is_first_pay")
    private boolean is_first_pay;

    public boolean getIs_first_pay() {
        return is_first_pay;
    }
}
