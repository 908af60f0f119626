// Stand-in for ARouter's InterceptorCallback (com.alibaba:arouter-api): an interceptor's answer.
package com.alibaba.android.arouter.facade.callback;

import com.alibaba.android.arouter.facade.Postcard;

public interface InterceptorCallback {
    /** The navigation goes on to the next interceptor, or to its target after the last one. */
    void onContinue(Postcard postcard);

    /** The navigation stops here. */
    void onInterrupt(Throwable exception);
}
