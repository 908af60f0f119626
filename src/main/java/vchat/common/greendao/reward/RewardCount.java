/*
 * Holds a name paired with a count that starts at 0; both can be changed after construction, and
 * the no-argument constructor leaves the name null.
 */
package vchat.common.greendao.reward;

public class RewardCount {

    private String name;
    private int count = 0;
    public RewardCount(String name, int count) {
        this.name = name;
        this.count = count;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public RewardCount() {
    }
}
