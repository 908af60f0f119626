/*
 * Contract for open ads: an asynchronous load with a callback, a blocking load, and show with a
 * close callback.
 */
package vchat.common.ad.openad;

import android.content.Context;

import vchat.common.ad.IAd;

public interface IOpenAd extends IAd {


    public void loadAd(Context context, ILoadCallback loadCallback);
    /**
     * 同步加载等待onLoaded 和 onLoadFailed被调用再返回
     */
    public boolean loadSync(Context context);

    public boolean show(IShowCallback callback);
}
