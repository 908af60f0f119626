/*
 * Base for events sent from page script. Each holds the Context and WebDelegate set by its creator
 * and uses the delegate to call back into JavaScript while its activity is alive.
 */
package vchat.common.web.event;

import android.content.Context;

import vchat.common.web.fragment.WebDelegate;

public abstract class Event implements IEvent{
    private Context context = null;
    protected WebDelegate delegate = null;

    /**
     * Does nothing until setDelegate has been called.
     */
    public void callJs(String jsfunction, String ...params) {
        if (delegate != null) {
            delegate.callJs(jsfunction, params);
        }
    }

    public WebDelegate getDelegate() {
        return delegate;
    }

    protected boolean isActivityAlive() {
        return (delegate != null) && delegate.getActivity() != null
                && !delegate.getActivity().isFinishing();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDelegate(WebDelegate delegate) {
        this.delegate = delegate;
    }

    public void onResult(String data) {
    }

}
