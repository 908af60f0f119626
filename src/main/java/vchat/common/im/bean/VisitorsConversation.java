package vchat.common.im.bean;

/**
 * The entry at the top of the conversation list for the current user's profile visitors.
 */
public class VisitorsConversation extends DisplayConversation {

    private Long unReadMsgCount;
    private Long totalMsgCount;

    public Long getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public void setUnReadMsgCount(Long unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    public Long getTotalMsgCount() {
        return totalMsgCount;
    }

    public void setTotalMsgCount(Long totalMsgCount) {
        this.totalMsgCount = totalMsgCount;
    }
}
