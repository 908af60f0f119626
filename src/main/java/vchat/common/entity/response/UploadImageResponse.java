package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

/**
 * Data of /matche/upload/uploadApi/UploadAvatar: the stored image's path and its address.
 */
public class UploadImageResponse {
    @SerializedName("path")
    public String path;
    @SerializedName("url")
    public String url;
}
