/*
 * Serves media URLs to a player through a loopback HTTP proxy that fills a per-URL cache file
 * while it streams that file. getProxyUrl hashes the URL into a cache file name and returns a file
 * URI when that file exists; otherwise port() opens the server socket on first use and acceptLoop
 * hands each connection to serve. serve either streams the finished file or joins the one Download
 * running for that URL, reading the partial file behind the writer and waiting on the Download's
 * monitor for more bytes. When a download completes, the partial file is renamed, the cache is
 * trimmed and listeners are told; shutdown stops accepting, closes connections and stops
 * downloads.
 */
package cache.proxy.server;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A local HTTP proxy on 127.0.0.1 that downloads a media URL into a cache file while it serves the
 * bytes to the player. A fully cached URL maps straight to its file; any other URL maps to
 * http://127.0.0.1:PORT/ENCODED-URL. Unfinished downloads stay as "*.download" files and resume with a
 * Range request; finished ones are kept up to maxCacheFileCount, least recently used removed first.
 */
public class ProxyCacheServer {

    private static final String TAG = "ProxyCacheServer";
    private static final String HOST = "127.0.0.1";
    /**
     * Appended to the cache file path while a download is in progress; trimCache skips names with
     * this suffix, so unfinished files are never counted or deleted.
     */
    static final String PARTIAL_SUFFIX = ".download";
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Used for the read timeout on player sockets and for the connect and read timeouts upstream.
     */
    private static final int TIMEOUT = 30 * 1000;

    private final File mCacheDirectory;
    private final int mMaxCacheFileCount;
    private ServerSocket mServerSocket;
    private int mPort;
    private final ExecutorService mExecutor;
    /**
     * Holds at most one running Download per URL and is guarded by locking the map itself, since
     * it is a plain HashMap. An entry is removed when its download ends, so a later request for an
     * uncached URL starts a new one that resumes from the partial file.
     */
    private final Map<String, Download> mDownloads = new HashMap<>();
    /**
     * Keyed by the URL as given. Each list is copy-on-write, so publish can iterate on a download
     * thread while registerCacheListener adds to the same list.
     */
    private final Map<String, List<CacheProgressListener>> mListeners = new ConcurrentHashMap<>();
    /**
     * Open player sockets; shutdown closes them so that threads blocked reading or writing them
     * fail and exit.
     */
    private final Set<Socket> mClients = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    /**
     * Volatile because the accept loop and the wait loops read it without holding the lock.
     */
    private volatile boolean mShutdown;

    private ProxyCacheServer(Builder builder) {
        mCacheDirectory = builder.mCacheDirectory;
        mMaxCacheFileCount = builder.mMaxCacheFileCount;
        if (!mCacheDirectory.exists()) {
            mCacheDirectory.mkdirs();
        }
        // A cached pool gives one thread to the accept loop, one to each player connection and one
        // to each download. Daemon threads do not keep the process alive.
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ProxyCacheServer");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * The socket is opened on the first proxy address asked for, so a server only asked whether a
     * URL is cached holds no port.
     */
    private synchronized int port() {
        if (mServerSocket == null && !mShutdown) {
            try {
                // Port 0 lets the system pick a free port, and the backlog is 8. Binding to the
                // loopback address means only clients on this device can connect.
                mServerSocket = new ServerSocket(0, 8, InetAddress.getByName(HOST));
            } catch (IOException e) {
                // A failure to bind reaches the caller of getProxyUrl as an unchecked exception.
                throw new IllegalStateException("cannot start the cache proxy", e);
            }
            mPort = mServerSocket.getLocalPort();
            // Runs once, because mServerSocket is non-null afterwards; after shutdown no socket is
            // opened and the last port is returned.
            mExecutor.execute(this::acceptLoop);
        }
        return mPort;
    }

    /**
     * The address the player opens: the cache file when the URL is fully cached, else this proxy.
     */
    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            // Touching the modification time is the least-recently-used bookkeeping, because
            // trimCache orders files by lastModified.
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        return "http://" + HOST + ":" + port() + "/" + encode(url);
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public void registerCacheListener(CacheProgressListener listener, String url) {
        // A null listener or URL is ignored without error.
        if (listener == null || url == null) {
            return;
        }
        // Locking makes get-then-put atomic, so two registrations for the same URL cannot each
        // create a list and lose one of them. Lists only shrink when shutdown clears them all.
        synchronized (mListeners) {
            List<CacheProgressListener> listeners = mListeners.get(url);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                mListeners.put(url, listeners);
            }
            listeners.add(listener);
        }
    }

    /**
     * Stops accepting, closes the players' connections and stops the downloads; what was downloaded
     * stays in the partial file for the next request.
     */
    public void shutdown() {
        // Shares the lock with port(), so no socket is opened while this runs. Closing the server
        // socket makes accept throw, and acceptLoop exits without logging because mShutdown is
        // already true.
        synchronized (this) {
            mShutdown = true;
            if (mServerSocket != null) {
                try {
                    mServerSocket.close();
                } catch (IOException ignored) {
                }
            }
        }
        for (Socket socket : mClients) {
            closeQuietly(socket);
        }
        synchronized (mDownloads) {
            for (Download download : mDownloads.values()) {
                // Each stop disconnects the upstream connection, so the download thread's read
                // fails; the bytes already written stay in the partial file, ready for a resume.
                download.stop();
            }
        }
        mListeners.clear();
        // This rejects new tasks but does not interrupt running ones; acceptLoop catches the
        // rejection.
        mExecutor.shutdown();
    }

    File getCacheFile(String url) {
        // The name is the URL's MD5 in hex plus its extension, so the same URL always maps to the
        // same file; its partial file is this path plus PARTIAL_SUFFIX.
        return new File(mCacheDirectory, md5(url) + extensionOf(url));
    }

    static String encode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only satisfies
            // the checked exception.
            throw new IllegalStateException(e);
        }
    }

    static String decode(String path) {
        try {
            return URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String extensionOf(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return "";
        }
        String extension = path.substring(dot + 1);
        if (extension.length() > 4 || !extension.matches("[A-Za-z0-9]+")) {
            return "";
        }
        return "." + extension.toLowerCase(Locale.US);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and formatting as two lowercase hex digits yields 32
                // characters for the 16-byte digest.
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        ServerSocket serverSocket;
        // The field is written under this lock in port(), so it is read under the same lock.
        synchronized (this) {
            serverSocket = mServerSocket;
        }
        while (!mShutdown) {
            try {
                Socket socket = serverSocket.accept();
                mClients.add(socket);
                mExecutor.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!mShutdown) {
                    Log.e(TAG, "accept failed", e);
                }
                return;
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            // The timeout also bounds readLine, so a client that sends nothing is dropped after 30
            // seconds.
            socket.setSoTimeout(TIMEOUT);
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            long offset = 0;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    // Only the Range header is read; if several appear, the last one wins.
                    offset = parseRangeStart(line.substring(colon + 1).trim());
                }
            }
            // For example, "GET /http%3A%2F%2Fh%2Fa.mp4 HTTP/1.1" splits into method, encoded path
            // and version.
            String[] parts = requestLine.split(" ");
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            // The path must be "/" followed by at least one character.
            if (parts.length < 2 || !parts[1].startsWith("/") || parts[1].length() < 2) {
                writeStatus(out, "400 Bad Request");
                return;
            }
            // HEAD gets headers only; any other method is treated as GET.
            boolean head = "HEAD".equalsIgnoreCase(parts[0]);
            String url = decode(parts[1].substring(1));
            File file = getCacheFile(url);
            if (file.exists()) {
                file.setLastModified(System.currentTimeMillis());
                serveFile(file, out, offset, head);
            } else {
                serveDownload(startDownload(url), out, offset, head);
            }
        } catch (IOException e) {
            // the player closed its connection; a running download goes on
        } finally {
            mClients.remove(socket);
            closeQuietly(socket);
        }
    }

    /**
     * For example, "bytes=100-" and "bytes=100-199" both give 100, and the body then runs to the
     * end. "bytes=-500" has its dash at index 0 and gives 0, as does any unit other than bytes or
     * an unparsable number.
     */
    static long parseRangeStart(String range) {
        // "bytes=START-" or "bytes=START-END": only the start is honoured
        if (!range.startsWith("bytes=")) {
            return 0;
        }
        String spec = range.substring("bytes=".length());
        int dash = spec.indexOf('-');
        if (dash <= 0) {
            return 0;
        }
        try {
            return Math.max(0, Long.parseLong(spec.substring(0, dash).trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void serveFile(File file, OutputStream out, long offset, boolean head) throws IOException {
        long total = file.length();
        // With 1000 bytes, offset 1000 gets 416. An empty file is exempt and gets 200 with
        // Content-Length 0.
        if (offset >= total && total > 0) {
            writeStatus(out, "416 Range Not Satisfiable");
            return;
        }
        // A type guessed as null from the name becomes application/octet-stream in writeHeaders.
        writeHeaders(out, offset, total, URLConnection.guessContentTypeFromName(file.getName()));
        if (head) {
            out.flush();
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(offset);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = raf.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        out.flush();
    }

    private void serveDownload(Download download, OutputStream out, long offset, boolean head) throws IOException {
        synchronized (download) {
            // Headers need the total length, so this first waits until it is known or the download
            // finishes, fails or is shut down. The 500 ms bound on each wait lets the shutdown
            // flag be rechecked even without a notify.
            while (download.total < 0 && !download.finished && download.error == null && !mShutdown) {
                waitOn(download);
            }
        }
        // A download that failed, or was stopped by shutdown before finishing, gets 502.
        if (download.error != null || (mShutdown && !download.finished)) {
            writeStatus(out, "502 Bad Gateway");
            return;
        }
        // If the length is still unknown (-1), no Content-Length or Content-Range is sent, and the
        // body ends when the connection closes.
        writeHeaders(out, offset, download.total, download.contentType);
        if (head) {
            out.flush();
            return;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        long position = offset;
        // The partial file is read while the download thread writes it; the finished file is
        // opened only if the download had already completed.
        try (RandomAccessFile raf = new RandomAccessFile(download.finished ? download.file : download.partial, "r")) {
            while (true) {
                long available;
                synchronized (download) {
                    // Waits until bytes past position have been written. Once the download ends
                    // with position at cached, available is 0 and the loop ends.
                    while (download.cached <= position && !download.finished && download.error == null && !mShutdown) {
                        waitOn(download);
                    }
                    available = download.cached - position;
                }
                if (available <= 0) {
                    break;
                }
                raf.seek(position);
                // Reading at most the bytes already written keeps the reader behind the writer.
                // For example, with cached at 20000 and offset 0, reads are 8192, 8192 and 3616,
                // then the loop waits.
                int read = raf.read(buffer, 0, (int) Math.min(buffer.length, available));
                if (read <= 0) {
                    break;
                }
                out.write(buffer, 0, read);
                position += read;
            }
        }
        out.flush();
    }

    /**
     * The caller must hold the lock's monitor. An interrupt is restored and turned into an
     * IOException, which makes serve close the connection.
     */
    private static void waitOn(Object lock) throws IOException {
        try {
            lock.wait(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
    }

    private static void writeStatus(OutputStream out, String status) throws IOException {
        // Every status reply has an empty body and closes the connection.
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static void writeHeaders(OutputStream out, long offset, long total, String contentType) throws IOException {
        StringBuilder headers = new StringBuilder();
        // Offset 100 with total 1000 gives 206, Content-Length 900 and "Content-Range: bytes
        // 100-999/1000". Offset 0 gives 200 with the full length.
        boolean partial = offset > 0;
        headers.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        headers.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append("\r\n");
        headers.append("Accept-Ranges: bytes\r\n");
        if (total >= 0) {
            headers.append("Content-Length: ").append(total - offset).append("\r\n");
            if (partial) {
                headers.append("Content-Range: bytes ").append(offset).append('-').append(total - 1)
                        .append('/').append(total).append("\r\n");
            }
        }
        // Each socket carries one request, so every response closes the connection.
        headers.append("Connection: close\r\n\r\n");
        out.write(headers.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Reads byte by byte and maps each byte to one char, which is enough for ASCII headers. A
        // trailing CR is dropped.
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int length = line.length();
                if (length > 0 && line.charAt(length - 1) == '\r') {
                    line.setLength(length - 1);
                }
                return line.toString();
            }
            line.append((char) c);
        }
        // Returns null only at end of stream with nothing read; an unterminated last line is still
        // returned.
        return line.length() > 0 ? line.toString() : null;
    }

    private Download startDownload(String url) {
        // Lookup and insert happen under one lock, so concurrent requests for the same URL share a
        // single Download and a single upstream connection.
        synchronized (mDownloads) {
            Download download = mDownloads.get(url);
            if (download == null) {
                download = new Download(url);
                mDownloads.put(url, download);
                mExecutor.execute(download);
            }
            return download;
        }
    }

    private void publish(Download download) {
        List<CacheProgressListener> listeners = mListeners.get(download.url);
        if (listeners == null) {
            return;
        }
        // An unknown length is reported to listeners as Long.MAX_VALUE.
        long total = download.total >= 0 ? download.total : Long.MAX_VALUE;
        for (CacheProgressListener listener : listeners) {
            // Listeners run on the download thread, which cannot write more bytes until they
            // return.
            listener.onCacheProgress(download.file, download.url, download.cached, total);
        }
    }

    /**
     * Keeps at most mMaxCacheFileCount finished files, dropping the least recently used.
     */
    private void trimCache() {
        File[] files = mCacheDirectory.listFiles(file -> file.isFile() && !file.getName().endsWith(PARTIAL_SUFFIX));
        if (files == null || files.length <= mMaxCacheFileCount) {
            return;
        }
        List<File> sorted = new ArrayList<>(Arrays.asList(files));
        // Sorting newest first puts the files to delete from index mMaxCacheFileCount on. For
        // example, with a limit of 10 and 13 files, the 3 oldest are deleted; with a limit of 0,
        // every finished file is deleted.
        Collections.sort(sorted, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (int i = mMaxCacheFileCount; i < sorted.size(); i++) {
            sorted.get(i).delete();
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * One URL's download into its partial file; the players' connections read the file behind it.
     */
    private final class Download implements Runnable {
        final String url;
        final File file;
        final File partial;
        /**
         * Stays -1 until response headers arrive. total and cached are written by the download
         * thread under this object's monitor and read by the serving threads.
         */
        volatile long total = -1;
        /**
         * Counts the bytes in the partial file, including a resumed prefix.
         */
        volatile long cached;
        volatile boolean finished;
        volatile IOException error;
        volatile String contentType;
        private volatile boolean stopped;
        /**
         * Kept so that stop, called from another thread, can disconnect it.
         */
        private volatile HttpURLConnection connection;

        Download(String url) {
            this.url = url;
            this.file = getCacheFile(url);
            this.partial = new File(file.getPath() + PARTIAL_SUFFIX);
        }

        void stop() {
            // The flag ends the copy loop. Disconnecting makes a blocked read fail, and notifyAll
            // wakes waiting readers so they recheck their conditions.
            stopped = true;
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
            synchronized (this) {
                notifyAll();
            }
        }

        @Override
        public void run() {
            try {
                download();
            } catch (IOException e) {
                if (!stopped) {
                    Log.e(TAG, "download failed: " + url, e);
                }
                // The stored error makes waiting serveDownload calls answer 502. Failures caused
                // by stop are not logged.
                error = e;
            } catch (RuntimeException e) {
                Log.e(TAG, "download failed: " + url, e);
                error = new IOException(e);
            } finally {
                HttpURLConnection current = connection;
                if (current != null) {
                    current.disconnect();
                }
                synchronized (mDownloads) {
                    // Removing the entry lets the next request for this URL start a new download
                    // that resumes from the partial file.
                    mDownloads.remove(url);
                }
                synchronized (this) {
                    notifyAll();
                }
            }
        }

        private void download() throws IOException {
            // The length of any existing partial file is the resume point for the Range request.
            long start = partial.exists() ? partial.length() : 0;
            HttpURLConnection current = (HttpURLConnection) new URL(url).openConnection();
            connection = current;
            current.setConnectTimeout(TIMEOUT);
            current.setReadTimeout(TIMEOUT);
            if (start > 0) {
                current.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = current.getResponseCode();
            // A 200 means the server ignored the range, so the body starts at 0 and setLength
            // truncates the old prefix. Any code other than 200 or 206 fails the download.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            contentType = current.getContentType();
            // This is the length of the body just received, so for a 206 the total is start plus
            // length. For example, a 4000-byte partial file and Content-Length 6000 give a total
            // of 10000.
            long length = current.getContentLengthLong();
            try (InputStream in = current.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(partial, "rw")) {
                // Truncating to start drops any stale bytes past the resume point before new ones
                // are written there.
                out.setLength(start);
                out.seek(start);
                // Publishing total and cached before the first byte lets waiting readers write
                // their headers.
                synchronized (this) {
                    cached = start;
                    total = length >= 0 ? start + length : -1;
                    notifyAll();
                }
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while (!stopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    synchronized (this) {
                        cached += read;
                        notifyAll();
                    }
                    // Only in-progress progress is published here; the final report comes after
                    // the rename.
                    if (total < 0 || cached < total) {
                        publish(this);
                    }
                }
            }
            // After stop, the partial file is left for a later resume. A body shorter than the
            // known total is an error, and with an unknown total, the end of stream counts as
            // complete.
            if (stopped || (total >= 0 && cached < total)) {
                if (!stopped) {
                    throw new IOException("download ended early: " + url);
                }
                return;
            }
            // The rename is what makes the URL count as cached for isCached and getProxyUrl.
            if (!partial.renameTo(file)) {
                throw new IOException("cannot keep " + file);
            }
            synchronized (this) {
                // Setting total to cached gives downloads of unknown length a real size for
                // readers.
                total = cached;
                finished = true;
                notifyAll();
            }
            // Trimming after the rename lets the new file count toward the limit.
            trimCache();
            publish(this);
        }
    }

    /**
     * Defaults to a "video-cache" directory under the app's cache directory and a limit of 10
     * finished files. build creates the directory but opens no socket.
     */
    public static class Builder {
        private File mCacheDirectory;
        private int mMaxCacheFileCount = 10;

        public Builder(Context context) {
            mCacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheFileCount(int count) {
            mMaxCacheFileCount = count;
            return this;
        }

        public Builder cacheDirectory(File directory) {
            mCacheDirectory = directory;
            return this;
        }

        public ProxyCacheServer build() {
            return new ProxyCacheServer(this);
        }
    }
}
