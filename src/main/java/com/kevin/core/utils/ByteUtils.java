/*
 * Converts between a long and its 8-byte big-endian form, most significant byte first, so the two
 * methods invert each other. For example, longToBytes(258) gives {0,0,0,0,0,0,1,2}, and
 * bytesToLong maps that back to 258.
 */
package com.kevin.core.utils;

public class ByteUtils {
    public static long bytesToLong(byte[] bytes) {
        if (bytes == null || bytes.length != 8) {
            throw new IllegalArgumentException("byte数组必须不为空,并且是8位!");
        }
        // Masking with 0xff before widening stops negative bytes from sign-extending over the
        // higher bits.
        return (long) (bytes[0] & 0xff) << 56 |
                (long) (bytes[1] & 0xff) << 48 |
                (long) (bytes[2] & 0xff) << 40 |
                (long) (bytes[3] & 0xff) << 32 |
                (long) (bytes[4] & 0xff) << 24 |
                (long) (bytes[5] & 0xff) << 16 |
                (long) (bytes[6] & 0xff) << 8 |
                (long) (bytes[7] & 0xff);
    }

    public static byte[] longToBytes(long x) {
        return new byte[]{(byte) (x >> 56),
                (byte) (x >> 48),
                (byte) (x >> 40),
                (byte) (x >> 32),
                (byte) (x >> 24),
                (byte) (x >> 16),
                (byte) (x >> 8),
                (byte) (x & 0xffL)
        };
    }
}
