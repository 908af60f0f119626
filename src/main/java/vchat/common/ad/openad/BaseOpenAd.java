/*
 * Holds the state the open ads share (ad config, show callback, loaded flag and the lock loadSync
 * waits on) and throws a LocaleException carrying a code and message when a load fails.
 */
package vchat.common.ad.openad;

import vchat.common.entity.AdItem;
import vchat.common.entity.Ads;
import vchat.common.mvp.LocaleException;

public class BaseOpenAd {
    Ads ads;
    AdItem item;

    IShowCallback callback;
    boolean loaded = false;
    public final Object lock = new Object();

    protected void throwLoadError(int code, String message) {
        Throwable throwable = new Throwable();
        LocaleException exception = new LocaleException(throwable);
        exception.setCode(code);
        exception.setMessage(message);
        throw exception;
    }
}
