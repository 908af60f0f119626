package com.brinotia.media.core.decode;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plain Java GIF reader: loadUsingIterator reads the header of a file and hands out its frames one
 * at a time, so a long GIF never sits in memory whole.
 */
public class GifDecoder2 {

    private int mWidth;
    private int mHeight;

    /**
     * Returns null when the file cannot be read or is not a GIF.
     */
    public GifImageIterator loadUsingIterator(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            DataInputStream data = new DataInputStream(in);
            byte[] signature = new byte[6];
            data.readFully(signature);
            String header = new String(signature, "US-ASCII");
            if (!header.equals("GIF87a") && !header.equals("GIF89a")) {
                in.close();
                return null;
            }
            int width = GifImageIterator.readShort(data);
            int height = GifImageIterator.readShort(data);
            int packed = data.readUnsignedByte();
            data.readUnsignedByte();
            data.readUnsignedByte();
            int[] globalColors = null;
            if ((packed & 0x80) != 0) {
                globalColors = GifImageIterator.readColorTable(data, 2 << (packed & 0x07));
            }
            if (width <= 0 || height <= 0) {
                in.close();
                return null;
            }
            mWidth = width;
            mHeight = height;
            return new GifImageIterator(data, width, height, globalColors);
        } catch (IOException e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    public int width() {
        return mWidth;
    }

    public int height() {
        return mHeight;
    }
}
