/*
 * Calls the delegate's onWebHide and returns null, ignoring params.
 */
package vchat.common.webevent;

import vchat.common.web.event.Event;

/**
 * Description：显示顶部工具栏
 */
public class ShowTopBarEvent extends Event {
    @Override
    public String handle(String params) {
        delegate.onWebHide();
        return null;
    }
}
