/*
 * Holds one pending incoming call message together with the time it was stored, and treats it as
 * expired once ten minutes have passed since that time.
 */
package vchat.common.call;

import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.UserBase;

public class NotifyCallCache{
    ImCallMessageBean callMessage;
    long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void bindUser(UserBase otherUser){

    }

    public boolean isExpired(){
        // 10 * 60 * 1000 is 600,000 ms, so a cache stamped at 1,000,000 expires at 1,600,000 or
        // later.
        return System.currentTimeMillis() - getTimestamp() >= 10 * 60 * 1000;//10分钟
    }

    public ImCallMessageBean getCallMessage() {
        return callMessage;
    }

    public void setCallMessage(ImCallMessageBean callMessage) {
        this.callMessage = callMessage;
    }
}
