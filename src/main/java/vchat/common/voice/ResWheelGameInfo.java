package vchat.common.voice;

import com.google.gson.annotations.SerializedName;

import vchat.common.entity.WheelGame;

/**
 * The data of GetHeartDraw: the room's wheel game, null when none is running.
 */
public class ResWheelGameInfo {

    @SerializedName("wheel_game")
    private WheelGame wheelGame;

    public WheelGame getWheelGame() {
        return wheelGame;
    }
}
