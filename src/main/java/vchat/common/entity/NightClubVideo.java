package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A video of the night club config.
 */
public class NightClubVideo {
    @SerializedName("file_url")
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
