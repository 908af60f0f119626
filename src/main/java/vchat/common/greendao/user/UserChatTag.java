package vchat.common.greendao.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A chat tag a user picked, with the voice intro recorded for it.
 */
public class UserChatTag implements Serializable {

    @SerializedName("tag_id")
    private int tag_id;

    @SerializedName("sound")
    private String sound;

    /** Length of the voice intro in seconds. */
    @SerializedName("duration")
    private int duration;

    public int getTag_id() {
        return tag_id;
    }

    public String getSound() {
        return sound;
    }

    public int getDuration() {
        return duration;
    }
}
