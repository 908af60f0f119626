/*
 * Sends each message to logcat first, then appends a timestamped copy to files/log/app.log once
 * KlCore has a context. The many public entry points only choose a priority and a tag, and all of
 * them end in write. A lock on LogUtil.class orders the file appends and zipLog, so a zip never
 * holds a half-written line. zipLog copies that file into cache/log.zip.
 */
package com.kevin.core.utils;

import android.content.Context;
import android.util.Log;

import com.kevin.core.app.KlCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Logs to logcat and appends each line to a log file in the app's files folder, which
 * getLogFile/zipLog hand to the log upload.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "LogUtil";
    /**
     * SimpleDateFormat keeps mutable state, so FORMAT is only used inside the lock in write.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * From here to logError the methods differ only in priority (VERBOSE, DEBUG, INFO, WARN or
     * ERROR) and tag; those without a tag argument use DEFAULT_TAG.
     */
    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        write(Log.INFO, tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void log(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void logWithTag(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void logDetail(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    /**
     * Key and value are joined with nothing between them, so logKeyValue("uid", "42") logs uid42.
     */
    public static void logKeyValue(String key, String value) {
        write(Log.DEBUG, DEFAULT_TAG, key + value, null);
    }

    public static void logMessage(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void logObject(Object object) {
        write(Log.DEBUG, DEFAULT_TAG, String.valueOf(object), null);
    }

    public static void print(Object object) {
        write(Log.DEBUG, DEFAULT_TAG, String.valueOf(object), null);
    }

    public static void print(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    /**
     * Puts the user id into the log, so an uploaded log tells whose it is.
     */
    public static void setUid(long uid) {
        // Written at INFO under DEFAULT_TAG, as one line like any other.
        write(Log.INFO, DEFAULT_TAG, "uid=" + uid, null);
    }

    /**
     * The log file, or null before the application context is set.
     */
    public static File getLogFile() {
        Context context = KlCore.getContext();
        if (context == null) {
            return null;
        }
        // The folder is created on any call that finds it missing, so callers need no setup step.
        File dir = new File(context.getFilesDir(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "app.log");
    }

    /**
     * The log file packed into a zip in the cache folder, for upload.
     */
    public static File zipLog() throws IOException {
        File log = getLogFile();
        // Each call replaces the previous log.zip in the cache folder.
        File zip = new File(KlCore.getContext().getCacheDir(), "log.zip");
        // Holding the same lock as write keeps new lines out of the file while it is copied.
        synchronized (LogUtil.class) {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                // The entry is always created, so a missing log file gives a zip with one empty
                // app.log entry.
                out.putNextEntry(new ZipEntry(log.getName()));
                if (log.exists()) {
                    try (InputStream in = new FileInputStream(log)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // Copies in 8192-byte chunks until read reports the end of the file.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    private static void write(int priority, String tag, String msg, Throwable tr) {
        // Without a throwable, a null message becomes the text "null"; with one, the stack trace
        // follows the message on new lines.
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        // Logcat gets the line even when there is no context, and so no file.
        Log.println(priority, tag, text);
        File file = getLogFile();
        if (file == null) {
            return;
        }
        synchronized (LogUtil.class) {
            // The file is opened in append mode and closed after each line, so nothing stays open
            // between calls.
            try (Writer writer = new FileWriter(file, true); PrintWriter out = new PrintWriter(writer)) {
                // Each file line holds the time, the numeric priority, the tag and the text; a
                // DEBUG line, for example, shows 3/tag: text after the time.
                out.println(FORMAT.format(new Date()) + " " + priority + "/" + tag + ": " + text);
            } catch (IOException ignored) {
                // the logcat line stands
            }
        }
    }
}
