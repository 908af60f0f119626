/*
 * Reads the current process's name from /proc/self/cmdline, returning null when nothing can be
 * read.
 */
package com.kevin.core.utils;

import java.io.FileInputStream;

class LinuxUtil {
    static String readCmdline() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // read() yields 0 at the NUL ending the first argument and -1 at end of file, and both
            // stop the loop. Names over 256 bytes are cut at 256, and the bytes are decoded as
            // UTF-8.
            while ((b = fis.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                return new String(buffer, 0, len, "UTF-8");
            }
        } catch (Exception e) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}
