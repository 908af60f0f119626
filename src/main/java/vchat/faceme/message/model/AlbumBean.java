package vchat.faceme.message.model;

/**
 * A photo or video on the device as the chat album shows it: its path, whether it is picked, and
 * for a video its length.
 */
public class AlbumBean {
    public boolean isVideo;
    public String path;
    public String sourcePath;
    public boolean selected;
    public long duration;
    public String durationText = "";
}
