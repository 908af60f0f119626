package vchat.common.entity;

/**
 * A video on this device: its file, size in bytes and length in milliseconds.
 */
public class MediaInfo {
    public String filePath;
    public long fileSize;
    public long duration;
}
