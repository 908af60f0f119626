/*
 * Stores one source code per user in USER_SOURCE. userId is the primary key, so a user has at most
 * one row, and source holds whatever int the caller passed.
 */
package vchat.common.greendao.user;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * Where a user was first met (the source code the caller gives).
 */
@Entity(nameInDb = "USER_SOURCE")
public class UserSource {

    @Id
    @Property(nameInDb = "userId")
    private long userId;

    @Property(nameInDb = "source")
    private int source;


    /**
     * The all-columns constructor; the empty one below serves code that sets the fields
     * afterwards.
     */
    public UserSource(long userId, int source) {
        this.userId = userId;
        this.source = source;
    }

    public UserSource() {
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getSource() {
        return this.source;
    }

    public void setSource(int source) {
        this.source = source;
    }

}
