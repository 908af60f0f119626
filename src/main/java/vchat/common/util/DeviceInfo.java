/*
 * Reads CPU details from Linux sysfs and procfs. getCpuCount counts the numbered cpu directories.
 * getMaxCpuFreq reads each core's cpuinfo_max_freq, in kHz, and keeps the largest. If none parse,
 * it falls back to the "cpu MHz" line of /proc/cpuinfo times 1000. Failures yield -1.
 */
package vchat.common.util;

import android.os.Build;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;

public class DeviceInfo {

    /**
     * Accepts "cpu" followed only by digits, such as "cpu0" or "cpu12". Names like "cpufreq" or
     * "cpuidle" are rejected, while a bare "cpu" passes.
     */
    private static final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String pattern = "cpu";

            String path = pathname.getName();
            String pat = path;
            if (pat.startsWith(pattern)) {
                for (int i = pattern.length(); i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9')
                        return false;
                }
                return true;
            }
            return false;
        }
    };

    public static int getMaxCpuFreq() {
        int result = -1;
        FileInputStream fis = null;
        try {
            int maxFreq = -1;
            // getCpuCount is called on every iteration. A count of -1 skips the loop entirely.
            for (int num = 0; num < getCpuCount(); num++) {
                String pth = "/sys/devices/system/cpu/cpu" + num + "/cpufreq/cpuinfo_max_freq";
                File cpuMaxFreqFile = new File(pth);
                if (cpuMaxFreqFile.exists()) {
                    byte[] buffer = new byte[128];
                    fis = new FileInputStream(cpuMaxFreqFile);
                    try {
                        fis.read(buffer);
                        int endIndex = 0;
                        // Keeps the leading digit run, so "1800000\n" yields "1800000".
                        while (buffer[endIndex] >= '0' && buffer[endIndex] <= '9'
                                && endIndex < buffer.length)
                            endIndex++;
                        String digits = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(digits);
                        if (freqBound > maxFreq)
                            maxFreq = freqBound;
                    } catch (NumberFormatException e) {
                        // ignore unparsable values
                    } finally {
                        fis.close();
                    }
                }
            }
            // The procfs fallback runs only when no sysfs value was parsed.
            if (maxFreq == -1) {
                fis = new FileInputStream("/proc/cpuinfo");
                try {
                    // A missing line returns -1, giving -1000, which does not beat -1, so the
                    // result stays -1.
                    int freqBound = readCpuInfoValue("cpu MHz", fis) * 1000;
                    if (freqBound > maxFreq)
                        maxFreq = freqBound;
                } finally {
                    fis.close();
                }
            }
            result = maxFreq;
        } catch (IOException e) {
        }
        return result;
    }

    public static int getCpuCount() {
        // API level 10 and below always report one CPU.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cpuCount;
        try {
            File cpuDir = new File("/sys/devices/system/cpu/");
            File[] files = cpuDir.listFiles(cpuDirFilter);
            // A null listing throws NullPointerException here, which is caught as -1.
            cpuCount = files.length;
        } catch (SecurityException se) {
            cpuCount = -1;
        } catch (NullPointerException npe) {
            cpuCount = -1;
        }
        return cpuCount;
    }

    /**
     * Reads only the first 1024 bytes with a single read. It matches the pattern at the buffer
     * start or right after a newline, then parses the number following the match.
     */
    private static int readCpuInfoValue(String pattern, FileInputStream is) {
        byte[] buffer = new byte[1024];
        try {
            int readBytes = is.read(buffer);
            for (int i = 0; i < readBytes; i++) {
                if (buffer[i] == 10 || i == 0) {
                    if (buffer[i] == 10)
                        i++;
                    for (int j = i; j < readBytes; j++) {
                        int index = j - i;
                        if (buffer[j] != pattern.charAt(index))
                            break;
                        if (index == pattern.length() - 1)
                            return parseIntAt(buffer, j);
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
        }
        return -1;
    }

    /**
     * Skips non-digits until a digit or a newline, then parses the first digit run. Example: ":
     * 1996.800" gives 1996. Reaching a newline first returns -1.
     */
    private static int parseIntAt(byte[] buffer, int startIdx) {
        while (startIdx < buffer.length && buffer[startIdx] != 10) {
            if (buffer[startIdx] < '0' || buffer[startIdx] > '9') {
                startIdx++;
                continue;
            }
            int endIdx = startIdx + 1;
            while (endIdx < buffer.length && buffer[endIdx] >= '0' && buffer[endIdx] <= '9')
                endIdx++;
            // This String constructor maps each byte to a char with a zero high byte, which is
            // enough for ASCII digits.
            String res = new String(buffer, 0, startIdx, endIdx - startIdx);
            return Integer.parseInt(res);
        }
        return -1;
    }

}
