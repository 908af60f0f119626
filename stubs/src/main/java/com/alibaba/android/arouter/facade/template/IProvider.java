// Stand-in for ARouter's IProvider (com.alibaba:arouter-api): a service reached by route path or by type.
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    /** Called once, with the application context, before the provider is first handed out. */
    void init(Context context);
}
