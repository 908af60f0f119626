package cache.proxy.server;

import java.io.File;

/**
 * Progress of one URL's download into the cache.
 */
public interface CacheProgressListener {

    void onCacheProgress(File file, String url, long cachedBytes, long totalBytes);
}
