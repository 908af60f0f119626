/*
 * Pairs an integer status with the OnlineUser it concerns; a new event holds status 0 and a null
 * user until the setters are called.
 */
package vchat.common.event;

import vchat.common.entity.OnlineUser;

public class OnlineUserStatusEvent {
    int status;
    OnlineUser user;

    public int getStatus() {
        return status;
    }

    public OnlineUser getUser() {
        return user;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser(OnlineUser user) {
        this.user = user;
    }
}
