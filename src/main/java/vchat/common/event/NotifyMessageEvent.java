/*
 * Pairs a user with a text string; both stay null until their setters run, and the getters return
 * the stored references.
 */
package vchat.common.event;

import vchat.common.greendao.user.UserBase;

public class NotifyMessageEvent {
    UserBase user;
    String text;

    public void setUser(UserBase user) {
        this.user = user;
    }

    public UserBase getUser() {
        return user;
    }
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
