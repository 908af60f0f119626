package com.kevin.core.utils;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class GetTypeByHead {
    /**
     * 根据文件路径获取文件头信息
     *
     * @param filePath 文件路径
     * @return 文件头信息
     */
    public static String readFileHeader(String filePath) {
        // Returns the first 4 bytes as 8 uppercase hex characters, or null on any error. Unread
        // bytes stay 0, so an empty file gives "00000000".
        FileInputStream is = null;
        String fileType = null;
        try {
            is = new FileInputStream(filePath);
            byte[] header = new byte[4];
            /*
             * int read() 从此输入流中读取一个数据字节。
             * int read(byte[] b) 从此输入流中将最多 b.length 个字节的数据读入一个 byte 数组中。
             * int read(byte[] b, int off, int len)从此输入流中将最多 len 个字节的数据读入一个 byte 数组中。
             */
            is.read(header, 0, header.length);
            fileType = bytesToHex(header);
        } catch (Exception e) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return fileType;
    }

    private static String bytesToHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // & 0xFF turns negative bytes into 0–255. A single digit is zero-padded: 0x0A gives
            // "0A".
            String hv = Integer.toHexString(src[i] & 0xFF).toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        System.out.println(stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * 判断文件是否为gif图片
     *
     * @param filePath 文件路径
     * @return 结果
     */
    public static boolean isGif(String filePath) {
        String fileHead = readFileHeader(filePath);
        // Compares all 4 header bytes.
        if ("47494638".equals(fileHead)) {
            return true;
        }
        return false;
    }

    /**
     * 判断文件是否为jpeg/jpg图片
     *
     * @param filePath 文件路径
     * @return 结果
     */
    public static boolean isJpeg(String filePath) {
        String fileHead = readFileHeader(filePath);
        if (TextUtils.isEmpty(fileHead)) {
            return false;
        } else {
            // Compares only the first 3 bytes, so the fourth may be anything.
            return fileHead.startsWith("FFD8FF");
        }
    }

    /**
     * 判断文件是否为png图片
     *
     * @param filePath 文件路径
     * @return 结果
     */
    public static boolean isPng(String filePath) {
        String fileHead = readFileHeader(filePath);
        if ("89504E47".equals(fileHead)) {
            return true;
        }
        return false;
    }
}
