package vchat.common.webevent;

import vchat.common.web.event.Event;

/**
 * The page asks to close: the web activity finishes.
 */
public class FinishWebPageEvent extends Event {
    @Override
    public String handle(String params) {
        if (isActivityAlive()) {
            delegate.getActivity().finish();
        }
        return null;
    }
}
