/*
 * Calls the delegate's onWebShow and returns null, ignoring params.
 */
package vchat.common.webevent;

import vchat.common.web.event.Event;

/**
 * Description：隐藏顶部工具栏
 */
public class HideTopBarEvent extends Event {
    @Override
    public String handle(String params) {
        delegate.onWebShow();
        return null;
    }
}
