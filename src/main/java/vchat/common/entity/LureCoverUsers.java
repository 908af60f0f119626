package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * A cover video of a time-limited offer and, once downloaded, its file on this device.
 */
public class LureCoverUsers {
    @SerializedName("video_url")
    private String videoUrl;
    private transient File nativeFile;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setNativeFile(File nativeFile) {
        this.nativeFile = nativeFile;
    }
}
