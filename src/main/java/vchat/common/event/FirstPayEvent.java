/*
 * Holds no state; its constructor only calls Object's constructor.
 */
package vchat.common.event;

public class FirstPayEvent {

    public FirstPayEvent() {
        super();
    }

}
