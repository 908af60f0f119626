package vchat.common.video;

/**
 * What VideoMatchManager tells its listeners about the matching flow.
 */
public enum VideoMatchActionEnum {
    START_MATCHING,
    CANCEL_MATCHINTG,
    ENTER_VIDEO_PAGE,
    LEAVE_VIDEO_PAGE
}
