package vchat.mediaplayer;

import java.io.Serializable;

/**
 * One page of the media viewer: the thumbnail, the file on this device and the address to fetch
 * it from (a video's media address is replaced by the downloaded path).
 */
public class VideoPlayerBean implements Serializable {
    public String thumbPath;
    public String localPath;
    public String mediaUrl;
}
