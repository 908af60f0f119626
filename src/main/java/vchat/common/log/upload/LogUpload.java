/*
 * Provides one lazily created shared instance through a nested holder class; LogImpl registers
 * itself with it on construction.
 */
package vchat.common.log.upload;

import vchat.common.log.LogImpl;

public class LogUpload {

    public void register(LogImpl impl) {
    }

    public void registerUpload(IUpload iUpload) {

    }

    private static final class UploadHolder {
        public static final LogUpload instance = new LogUpload();
    }

    public static LogUpload getInstance() {
        return UploadHolder.instance;
    }
}
