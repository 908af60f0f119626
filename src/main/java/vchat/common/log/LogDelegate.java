/*
 * Process-wide entry point to logging: a lazily created shared instance that owns a LogImpl and
 * forwards file-path lookups and event saves to it. When impl is null, getFilePath returns an
 * empty path and saveEvents does nothing.
 */
package vchat.common.log;

import vchat.common.log.bean.IInfo;

public class LogDelegate {

    LogImpl  impl;
    Builder builder;

    public LogDelegate() {
        impl = new LogImpl();
    }

    /**
     * Initialization-on-demand holder: the JVM creates instance only when getInstance first
     * touches this class, and class initialization makes that creation happen once.
     */
    private static final class Holder {
        public static final LogDelegate instance = new LogDelegate();
    }

    public static final LogDelegate getInstance() {
        return Holder.instance;
    }


    /**
     * Read by LogImpl.buildLogJson through the delegate to attach app, device and user info to
     * each record.
     */
    public static class Builder {
        IInfo info;
    }

    public String getFilePath() {
        if (impl != null) {
            return impl.getFilePath();
        }
        return "";
    }


    public void saveEvents(ISave callback) {
        if (impl != null) {
            impl.saveAllEvents(callback);

        }
    }
}
