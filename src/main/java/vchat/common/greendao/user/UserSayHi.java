/*
 * Stores one greeting as a row of USER_SAY_HI that links two user ids, userId and hiUserId.
 * Nothing here marks the pair as unique, so the same two ids can be stored more than once, each
 * time in a row with its own id.
 */
package vchat.common.greendao.user;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * A greeting sent from one user to another.
 */
@Entity(nameInDb = "USER_SAY_HI")
public class UserSayHi {

    /**
     * A Long left null on insert lets the database assign the next id.
     */
    @Id(autoincrement = true)
    @Property(nameInDb = "id")
    private Long id;

    @Property(nameInDb = "userId")
    private long userId;

    @Property(nameInDb = "hiUserId")
    private long hiUserId;


    public UserSayHi(Long id, long userId, long hiUserId) {
        this.id = id;
        this.userId = userId;
        this.hiUserId = hiUserId;
    }

    public UserSayHi() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getHiUserId() {
        return this.hiUserId;
    }

    public void setHiUserId(long hiUserId) {
        this.hiUserId = hiUserId;
    }

}
