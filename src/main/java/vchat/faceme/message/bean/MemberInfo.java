package vchat.faceme.message.bean;

import java.io.Serializable;

/**
 * One cell of the group member grid: a member (type 0), or the add (1) or remove (2) entry.
 */
public class MemberInfo implements Serializable {
    public long userId;
    public String remarkName;
    public String avatar;
    public int type;

    public MemberInfo() {
    }

    public MemberInfo(int type) {
        this.type = type;
    }
}
