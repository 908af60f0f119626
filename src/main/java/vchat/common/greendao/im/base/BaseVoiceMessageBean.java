package vchat.common.greendao.im.base;

import com.google.gson.annotations.SerializedName;

/**
 * A voice clip: its length in seconds and a JSON extra (e.g. {"tips": ...}).
 */
public abstract class BaseVoiceMessageBean extends BaseMediaMessageBean {

    @SerializedName("duration")
    public int duration;

    @SerializedName("extra")
    public String extra;

    /**
     * The file the player plays: the preview file, else the local file, else the server url.
     */
    public String getPlayPath() {
        if (uri != null) {
            return uri.getPath();
        }
        if (getLocalPath() != null) {
            return getLocalPath().getPath();
        }
        return getMediaUrl() != null ? getMediaUrl().toString() : null;
    }

    @Override
    protected void copyMedia(BaseMediaMessageBean other) {
        super.copyMedia(other);
        if (other instanceof BaseVoiceMessageBean) {
            this.duration = ((BaseVoiceMessageBean) other).duration;
            this.extra = ((BaseVoiceMessageBean) other).extra;
        }
    }
}
