/*
 * Prefetches the start of remote videos through local caching proxy servers and hands them over
 * for playback. startCacheVideo builds a ProxyCacheServer, registers a progress listener, records
 * it in mCacheServers and triggers the download by requesting its proxy URL on a single background
 * thread. getProxyURL later returns that prefetching server for the same URL, or builds a fresh
 * one tracked in mPlayCacheServers. Configuration setters are read only when a server is built, so
 * they must be called before startCacheVideo or getProxyURL to take effect.
 */
package sdk.android.innoplayer.playercore;

import cache.proxy.server.CacheProgressListener;
import cache.proxy.server.ProxyCacheServer;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 管理缓存
 */
public class VideoCache {

    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    /**
     * Lazily created by getInstance and never reset in this class.
     */
    private static VideoCache mVideoCache;

    /**
     * Held weakly so the singleton does not keep the context alive; once it is cleared,
     * startCacheVideo logs and returns, and getProxyURL returns null.
     */
    private WeakReference<Context> mContext;
    private int mCacheFileCount = 10;
    /**
     * Prefetch byte limit, 1024 * 1024 = 1,048,576 bytes by default; the progress listener shuts a
     * prefetching server down once it has cached this many bytes without finishing.
     */
    private long mFileCacheSize = 1024 * 1024;
    private int mCachingSize = 5;
    private File mCacheDirectory;
    /**
     * Servers currently prefetching, keyed by the original video URL; the progress listener and
     * getProxyURL remove entries from it.
     */
    private Map<String, ProxyCacheServer> mCacheServers = new TreeMap<>();
    /**
     * Server handed out for playback, tracked so startCacheVideo skips prefetching a URL that
     * getProxyURL has just served.
     */
    private Map<String, ProxyCacheServer> mPlayCacheServers = new TreeMap<>();
    /**
     * Becomes false only when mkdirs fails in the constructor, after which getProxyURL always
     * returns null.
     */
    private boolean mCacheDirectoryCreated = true;
    private ExecutorService mExecutorService;

    private VideoCache(Context context) {
        mContext = new WeakReference<>(context);
        // A single-thread executor runs the proxy requests one at a time, in submission order.
        mExecutorService = Executors.newSingleThreadExecutor();
        if (mCacheDirectory == null) {
            File directory = new File(context.getExternalCacheDir(), "video-cache");
            if (!directory.exists()) {
                boolean created = directory.mkdirs();
                mCacheDirectoryCreated = created;
            }
            mCacheDirectory = directory;
        }

    }

    /**
     * The context from the first call is kept; contexts passed to later calls are ignored.
     */
    public static VideoCache getInstance(Context context) {
        if (mVideoCache == null) {
            synchronized (VideoCache.class) {
                if (mVideoCache == null) {
                    mVideoCache = new VideoCache(context);
                }
            }
        }
        return mVideoCache;
    }

    /**
     * The builder reads the current count and directory, so a setter called afterwards changes
     * only servers built later.
     */
    private ProxyCacheServer getProxy(Context context) {
        ProxyCacheServer.Builder builder = new ProxyCacheServer.Builder(context);
        builder.maxCacheFileCount(mCacheFileCount);
        builder.cacheDirectory(mCacheDirectory);
        return builder.build();
    }

    private void printAllThread() {
        Thread currentThread = Thread.currentThread();
        ThreadGroup threadGroup = currentThread.getThreadGroup();
        Thread[] threads = new Thread[threadGroup.activeCount()];
        threadGroup.enumerate(threads);
        for (Thread thread : threads) {
            if (thread != null) {
                System.out.println("thread: " + thread.getName());
            }
        }
    }

    /**
     * 清理本地缓存
     */
    public void clearCache() {
        File directory = mCacheDirectory;
        if (directory != null) {
            // Only direct entries are deleted; File.delete returns false for a non-empty
            // subdirectory, and that failure is ignored.
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 回收对象
     */
    public void destroy() {
        // Only prefetching servers are shut down; the playback server in mPlayCacheServers is left
        // running.
        for (ProxyCacheServer server : mCacheServers.values()) {
            server.shutdown();
        }
        mCacheServers.clear();
    }

    /**
     * 获取代理服务
     */
    ProxyCacheServer getProxyURL(String url) {
        if (!mCacheDirectoryCreated) {
            return null;
        }
        //正在缓存的
        ProxyCacheServer cacheServer = mCacheServers.get(url);
        if (cacheServer != null) {
            mCacheServers.remove(url);
            return cacheServer;
        }

        //单例场景
        mPlayCacheServers.clear();
        WeakReference<Context> contextWeakReference = mContext;
        if (contextWeakReference != null) {
            Context context = contextWeakReference.get();
            if (context != null) {
                ProxyCacheServer proxy = getProxy(context);
                mPlayCacheServers.put(url, proxy);
                return proxy;
            }
        }
        return null;
    }

    /**
     * Sends a GET to the local proxy URL so the proxy starts downloading; only the response code
     * is read, and failures are printed, not rethrown.
     */
    void requestProxyUrl(String proxyUrl) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(proxyUrl);
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
                    // Only the connect phase is bounded, at 30 seconds; the read timeout is left
                    // unset.
                    httpURLConnection.setConnectTimeout(30 * 1000);
                    httpURLConnection.setRequestMethod("GET");
                    int code = httpURLConnection.getResponseCode();
                    if (code == 200) {
                        System.out.println("requestProxyUrl: " + code);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置缓存地址
     */
    public void setCacheDirectory(File directory) {
        if (directory == null) {
            Log.e("kim", "you set cache directory is null.");
            return;
        }
        // Does not create the directory or update mCacheDirectoryCreated.
        mCacheDirectory = directory;
    }

    /**
     * 默认5个。
     */
    public void setCachingSize(int frameCnt) {
        if (frameCnt <= 0) {
            Log.e("kim", "you set caching size invalid");
            return;
        }
        mCachingSize = frameCnt;

    }

    /**
     * 设置缓存文件大小
     */
    public void setFileSize(long fileSize){
        // A non-positive size is ignored, without logging.
        if(fileSize <= 0){
            return;
        }
        mFileCacheSize = fileSize;
    }

    /**
     * 设置本地最多缓存的文件个数，默认10个
     */
    public void setMaxCacheFileCount(int maxCacheFileCount) {
        if (maxCacheFileCount <= 0) {
            Log.e("kim", "you set cache file count invalid.");
            return;
        }
        mCacheFileCount = maxCacheFileCount;
    }

    /**
     * 开启视频缓存,建议提前传入
     */
    public void startCacheVideo(String videoUrl) {
        if (videoUrl == null || videoUrl.isEmpty()) {
            Log.e("kim", "you cache video url is null.");
            return;
        }

        boolean isHttp = videoUrl.startsWith(HTTP) || videoUrl.startsWith(HTTPS);
        if (!isHttp) {
            Log.e("kim", "you cache video is not http or https url. skip.");
            return;
        }

        Context context = mContext.get();
        if (context == null) {
            Log.e("kim", "Android Context is null.");
            return;
        }
        // If getProxyURL served this URL for playback, the marker is consumed and no prefetch
        // starts; a second call for the same URL then prefetches.
        ProxyCacheServer playCacheServer = mPlayCacheServers.get(videoUrl);
        if (playCacheServer != null) {
            mPlayCacheServers.remove(videoUrl);
            return;
        }

        ProxyCacheServer cacheServer = getProxy(context);
        // A URL already complete in the cache directory needs no prefetch.
        if (cacheServer.isCached(videoUrl)) {
            //不需要缓存
            return;
        }
        cacheServer.registerCacheListener(new CacheProgressListener() {
            @Override
            public void onCacheProgress(File file, String url, long cachedBytes, long totalBytes) {
                // Example: with the 1,048,576-byte limit and a 5,000,000-byte file, a report of
                // 1,100,000 cached bytes shuts the server down, while a report of 5,000,000 only
                // removes the entry.
                if (cachedBytes >= totalBytes) {
                    //缓存完成并从控制列表移除
                    mCacheServers.remove(url);
                } else if (cachedBytes >= mFileCacheSize) {
                    ProxyCacheServer server = mCacheServers.get(url);
                    if (server != null) {
                        //达到缓存大小上限，停止缓存并从控制列表移除
                        mCacheServers.remove(url);
                        server.shutdown();
                    }
                }
            }
        }, videoUrl);

        String proxyUrl = cacheServer.getProxyUrl(videoUrl);
        //加入正在缓存列表
        ProxyCacheServer previousServer = mCacheServers.put(videoUrl, cacheServer);
        if (previousServer != null) {
            previousServer.shutdown();
        }
        //请求Proxy服务器
        requestProxyUrl(proxyUrl);
    }
}
