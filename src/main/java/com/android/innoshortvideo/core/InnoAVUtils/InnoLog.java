/*
 * Keeps the SDK's log settings in static volatile fields, so a setter called on any thread is seen
 * by later reads on other threads; the shown code only records them.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import com.android.innoshortvideo.core.InnoMediaTypeDef;

import java.io.File;

/**
 * Where and from which level the SDK's log goes: logcat, a file, or both.
 */
public class InnoLog {
    private static volatile File sLogFile;
    private static volatile InnoMediaTypeDef.InnoLogLevel sLevel = InnoMediaTypeDef.InnoLogLevel.INFO;
    private static volatile boolean sToLogcat = true;
    private static volatile boolean sToFile = false;

    /**
     * A null path or a null file name clears the log file instead of keeping the earlier one.
     */
    public static void setLogFilePath(String logPath, String logFileName) {
        sLogFile = (logPath != null && logFileName != null) ? new File(logPath, logFileName) : null;
    }

    /**
     * A null level is ignored, so the level stays as it was, INFO by default.
     */
    public static void setLogLevel(InnoMediaTypeDef.InnoLogLevel level) {
        if (level != null) {
            sLevel = level;
        }
    }

    public static void setLog2logcat(boolean log2Logcat) {
        sToLogcat = log2Logcat;
    }

    public static void setLog2File(boolean log2File) {
        sToFile = log2File;
    }
}
