package vchat.common.greendao.im.base;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import io.rong.message.MediaMessageContent;

import vchat.common.greendao.user.UserBase;

/**
 * A message with a file: the file on this device (localPath), the file on the server (mediaUrl)
 * and its name. The IM client sends it as a media message, which uploads the local file first.
 */
public abstract class BaseMediaMessageBean extends MediaMessageContent {

    @SerializedName("local_path")
    private Uri localPath;

    @SerializedName("media_url")
    private Uri mediaUrl;

    @SerializedName("name")
    private String name;

    /** A preview of the file (a thumbnail, the cover of a video, or the file itself). */
    @SerializedName("uri")
    public Uri uri;

    /** Marks the copy shown while the message is being prepared or uploaded; not sent. */
    public transient int fakeId;

    /** Upload progress in percent; not sent. */
    public transient int progressInt;

    /** The other side of the conversation, set by the app when it handles the message; not sent. */
    public transient UserBase sendToContact;

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes the file fields of a decoded copy.
     */
    protected void copyMedia(BaseMediaMessageBean other) {
        this.localPath = other.localPath;
        this.mediaUrl = other.mediaUrl;
        this.name = other.name;
        this.uri = other.uri;
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
