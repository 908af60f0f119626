/*
 * greenDAO entity for EMOJI_HISTORY whose primary key is the emoji text itself. Each value
 * therefore has at most one row, and a later write for the same value must replace that row, not
 * add another.
 */
package vchat.common.greendao.emotion;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * An emoji sent by the user, kept once per value with the last send time.
 */
@Entity(nameInDb = "EMOJI_HISTORY")
public class EmojiDbHistory {

    @Id
    @Property(nameInDb = "value")
    private String value;

    /**
     * A primitive long, so the column is NOT NULL.
     */
    @Property(nameInDb = "send_time")
    private long sendTime;


    public EmojiDbHistory(String value, long sendTime) {
        this.value = value;
        this.sendTime = sendTime;
    }

    public EmojiDbHistory() {
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

}
