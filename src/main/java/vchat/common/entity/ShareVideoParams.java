package vchat.common.entity;

/**
 * A made video to share: its file and the name it is saved under.
 */
public class ShareVideoParams {
    public String videoPath;
    public String outputName;
}
