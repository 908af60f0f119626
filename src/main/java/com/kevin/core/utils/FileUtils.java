/*
 * Path checks that accept null: a null path counts as missing, with size 0.
 */
package com.kevin.core.utils;

import java.io.File;

public class FileUtils {

    /**
     * This is true for folders as well; isFileExists needs a regular file.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * Size in bytes; 0 when the file is missing.
     */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }
}
