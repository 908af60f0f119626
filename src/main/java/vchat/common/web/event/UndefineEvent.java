/*
 * Fallback event for unknown types; logs the payload as an error and returns null.
 */
package vchat.common.web.event;

import com.orhanobut.logger.Logger;

public class UndefineEvent extends Event {
    /**
     * 未知事件
     */
    @Override
    public String handle(String data) {
        Logger.e("UndefineEvent" + data, new Object[0]);
        return null;
    }

}
