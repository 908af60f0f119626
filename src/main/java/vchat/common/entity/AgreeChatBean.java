package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Data of /matche/user/userApi/AgreeChat: the chat tag of the accepted request.
 */
public class AgreeChatBean {
    @SerializedName("tag_id")
    private int tag_id;

    public int getTag_id() {
        return tag_id;
    }
}
