/*
 * Stores one greenDAO row per stranger, keyed by the user id alone.
 */
package vchat.common.greendao.im.chat;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A stranger the current user has chatted with.
 */
@Entity(nameInDb = "STRANGER_CHAT_RECORD_BEAN")
public class StrangerChatRecordBean {

    /**
     * The user id is the primary key, so a stranger appears at most once in the table.
     */
    @Id
    private long userId;


    public StrangerChatRecordBean(long userId) {
        this.userId = userId;
    }

    public StrangerChatRecordBean() {
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
