/*
 * Passes the page's parameter string straight to the delegate's setTitle and returns null.
 */
package vchat.common.webevent;

import vchat.common.web.event.Event;

/**
 * Description：H5跳回上一页
 */
public class BackUrlEvent extends Event {
    @Override
    public String handle(String params) {
        delegate.setTitle(params);
        return null;
    }
}
