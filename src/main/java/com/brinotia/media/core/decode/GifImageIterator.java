/*
 * Decodes a GIF one frame at a time. GifDecoder2 reads the header and global colour table, then
 * hands over the stream positioned at the first block. hasNext reads extension blocks up to the
 * next image separator and keeps the graphic control values for that image. next then calls
 * readImage, which applies the previous frame's disposal, draws the new image onto the persistent
 * canvas and returns a copy that becomes the frame's bitmap. The canvas, the saved copy and the
 * last image's disposal and rectangle carry over between calls, so frames must be taken in stream
 * order. close ends iteration and closes the stream.
 */
package com.brinotia.media.core.decode;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * Walks the blocks of an open GIF and composes each image onto the logical screen, honouring
 * transparency, interlacing and the disposal of the previous frame. A delay of 10 ms or less is
 * shown for 100 ms, as browsers do.
 */
public class GifImageIterator implements Iterator<GifImage> {

    private static final int DEFAULT_DELAY_MS = 100;

    private final DataInputStream mData;
    private final int mWidth;
    private final int mHeight;
    private final int[] mGlobalColors;
    /**
     * Logical screen as row-major ARGB, width*height; it keeps everything drawn so far, and each
     * image is painted over it.
     */
    private final int[] mCanvas;
    /**
     * Copy of the canvas taken just before a disposal-3 image is drawn, put back before the image
     * that follows it.
     */
    private int[] mSaved;
    /**
     * True once hasNext has consumed an image separator, so repeated hasNext calls read nothing
     * more; next clears it.
     */
    private boolean mNextReady;
    private boolean mEnded;
    private int mDelayMs;
    /**
     * Graphic control values for the pending image; hasNext resets them before reading the
     * extensions.
     */
    private int mDisposal;
    private int mTransparentIndex = -1;
    /**
     * Disposal and rectangle of the image drawn last, used by readImage before it draws the next
     * one.
     */
    private int mLastDisposal;
    private int mLastX, mLastY, mLastW, mLastH;

    GifImageIterator(DataInputStream data, int width, int height, int[] globalColors) {
        mData = data;
        mWidth = width;
        mHeight = height;
        mGlobalColors = globalColors;
        mCanvas = new int[width * height];
    }

    /**
     * Reads ahead to the next image descriptor, taking in the extensions before it.
     */
    @Override
    public boolean hasNext() {
        if (mNextReady) {
            return true;
        }
        if (mEnded) {
            return false;
        }
        try {
            // Without a graphic control extension an image gets delay 0 (shown for the default),
            // disposal 0 and no transparent index.
            mDelayMs = 0;
            mDisposal = 0;
            mTransparentIndex = -1;
            while (true) {
                // read returns -1 at end of stream, which falls through to the else branch and
                // ends iteration.
                int block = mData.read();
                if (block == 0x2C) {
                    mNextReady = true;
                    return true;
                } else if (block == 0x21) {
                    int label = mData.readUnsignedByte();
                    if (label == 0xF9) {
                        // Block size, normally 4; any bytes past the four fields read here are
                        // skipped.
                        int size = mData.readUnsignedByte();
                        int packed = mData.readUnsignedByte();
                        int delay = readShort(mData);
                        int transparent = mData.readUnsignedByte();
                        mData.skipBytes(size - 4);
                        // Disposal is bits 2-4 of the packed byte and transparency is bit 0:
                        // packed 0x09 gives disposal 2 with a transparent index.
                        mDisposal = (packed >> 2) & 0x07;
                        // The field is in hundredths of a second, so 5 becomes 50 ms.
                        mDelayMs = delay * 10;
                        mTransparentIndex = (packed & 0x01) != 0 ? transparent : -1;
                        // Reads the zero terminator that closes this extension.
                        skipSubBlocks();
                    } else {
                        // Any other extension label is skipped along with all its sub-blocks.
                        skipSubBlocks();
                    }
                } else {
                    // 0x3B trailer, end of file or garbage
                    mEnded = true;
                    return false;
                }
            }
        } catch (IOException e) {
            // A read error ends iteration instead of propagating.
            mEnded = true;
            return false;
        }
    }

    @Override
    public GifImage next() {
        // Returns null rather than throwing when no image is left.
        if (!hasNext()) {
            return null;
        }
        // Cleared before decoding so a failed read does not leave the same descriptor marked as
        // ready.
        mNextReady = false;
        try {
            int[] argb = readImage();
            int delay = mDelayMs <= 10 ? DEFAULT_DELAY_MS : mDelayMs;
            return new GifImage(Bitmap.createBitmap(argb, mWidth, mHeight, Bitmap.Config.ARGB_8888), delay);
        } catch (IOException e) {
            mEnded = true;
            return null;
        }
    }

    public void close() {
        mEnded = true;
        mNextReady = false;
        try {
            mData.close();
        } catch (IOException ignored) {
        }
    }

    private int[] readImage() throws IOException {
        // Position and size are relative to the logical screen and may reach past it; pixels
        // outside are clipped when drawn.
        int x = readShort(mData);
        int y = readShort(mData);
        int w = readShort(mData);
        int h = readShort(mData);
        int packed = mData.readUnsignedByte();
        int[] colors = mGlobalColors;
        if ((packed & 0x80) != 0) {
            // A local table replaces the global one for this image only.
            colors = readColorTable(mData, 2 << (packed & 0x07));
        }
        boolean interlaced = (packed & 0x40) != 0;
        int minCodeSize = mData.readUnsignedByte();
        // All indices are decoded before the canvas is touched, so a read error leaves the canvas
        // as it was.
        byte[] indices = decodeLzw(minCodeSize, w * h);

        // the previous frame's disposal applies before this one is drawn
        if (mLastDisposal == 2) {
            // Disposal 2 resets the previous image's rectangle to transparent black (0).
            clearRect(mLastX, mLastY, mLastW, mLastH);
        } else if (mLastDisposal == 3 && mSaved != null) {
            // Disposal 3 restores the canvas as it was before the previous image was drawn.
            System.arraycopy(mSaved, 0, mCanvas, 0, mCanvas.length);
        }
        if (mDisposal == 3) {
            // The snapshot is taken after the previous disposal and before drawing, which is the
            // state the next frame returns to.
            mSaved = mCanvas.clone();
        }

        // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, every 2nd from 1.
        int pass = 0;
        int step = interlaced ? 8 : 1;
        int row = 0;
        for (int i = 0; i < h; i++) {
            int line = i;
            if (interlaced) {
                while (row >= h) {
                    pass++;
                    switch (pass) {
                        case 1:
                            row = 4;
                            break;
                        case 2:
                            row = 2;
                            step = 4;
                            break;
                        default:
                            row = 1;
                            step = 2;
                            break;
                    }
                }
                line = row;
                row += step;
            }
            int canvasY = y + line;
            if (canvasY < 0 || canvasY >= mHeight) {
                continue;
            }
            for (int j = 0; j < w; j++) {
                int canvasX = x + j;
                if (canvasX < 0 || canvasX >= mWidth) {
                    continue;
                }
                // indices are in stream order, so the source offset uses i while the target uses
                // the de-interlaced line.
                int index = indices[i * w + j] & 0xFF;
                // A transparent or out-of-table index leaves the canvas pixel untouched; with no
                // colour table nothing is drawn.
                if (index == mTransparentIndex || colors == null || index >= colors.length) {
                    continue;
                }
                mCanvas[canvasY * mWidth + canvasX] = colors[index];
            }
        }
        mLastDisposal = mDisposal;
        mLastX = x;
        mLastY = y;
        mLastW = w;
        mLastH = h;
        // Returns a copy because mCanvas keeps changing as later frames are composed.
        return mCanvas.clone();
    }

    private void clearRect(int x, int y, int w, int h) {
        // Clips the rectangle to the screen, so a rectangle partly off-screen clears only its
        // visible part.
        for (int row = Math.max(0, y); row < Math.min(mHeight, y + h); row++) {
            for (int col = Math.max(0, x); col < Math.min(mWidth, x + w); col++) {
                mCanvas[row * mWidth + col] = 0;
            }
        }
    }

    /**
     * Variable-width LZW over the image's sub-blocks; a short image leaves the rest as index 0.
     */
    private byte[] decodeLzw(int minCodeSize, int pixelCount) throws IOException {
        // Pixels the data never reaches stay 0.
        byte[] out = new byte[pixelCount];
        // With minCodeSize 8: clear is 256, end is 257, the first free code is 258 and codes start
        // at 9 bits.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        // One more than the table size, for the extra leading byte pushed when a code is not yet
        // in the table.
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int size = minCodeSize + 1;
        int next = end + 1;
        int previous = -1;
        int first = 0;
        int written = 0;
        int accumulator = 0;
        int accumulated = 0;
        int blockLeft = 0;
        boolean done = false;
        while (!done) {
            // Bits are taken least-significant first and may span sub-block boundaries.
            while (accumulated < size) {
                if (blockLeft == 0) {
                    blockLeft = mData.readUnsignedByte();
                    if (blockLeft == 0) {
                        // A zero-length sub-block is the data terminator, already consumed here,
                        // so the image ended without an end code.
                        return out;
                    }
                }
                accumulator |= mData.readUnsignedByte() << accumulated;
                accumulated += 8;
                blockLeft--;
            }
            // With size 9 and accumulator 0x1F05, the code is 0x105 (261) and 0xF remains for the
            // next code.
            int code = accumulator & ((1 << size) - 1);
            accumulator >>>= size;
            accumulated -= size;
            if (code == clear) {
                size = minCodeSize + 1;
                next = end + 1;
                previous = -1;
                continue;
            }
            if (code == end) {
                done = true;
                continue;
            }
            // The first code after a clear is always a root and is written directly; no table
            // entry is added.
            if (previous == -1) {
                if (written < pixelCount) {
                    out[written++] = suffix[code];
                }
                previous = code;
                first = code;
                continue;
            }
            int current = code;
            int top = 0;
            // A code not yet in the table stands for the previous string plus that string's first
            // byte, so first is pushed and the previous code is expanded.
            if (code >= next) {
                stack[top++] = (byte) first;
                current = previous;
            }
            // Walks the prefix chain back to a root, pushing suffixes so they pop out in forward
            // order.
            while (current > end) {
                stack[top++] = suffix[current];
                current = prefix[current];
            }
            first = suffix[current] & 0xFF;
            stack[top++] = (byte) first;
            while (top > 0 && written < pixelCount) {
                out[written++] = stack[--top];
            }
            // Once 4096 codes exist no more entries are added and the width stays at 12 bits until
            // a clear.
            if (next < 4096) {
                prefix[next] = (short) previous;
                suffix[next] = (byte) first;
                next++;
                if (next >= (1 << size) && size < 12) {
                    size++;
                }
            }
            previous = code;
        }
        // the rest of the data, up to the block terminator
        mData.skipBytes(blockLeft);
        skipSubBlocks();
        return out;
    }

    private void skipSubBlocks() throws IOException {
        int size;
        // Stops at a zero size, consuming that terminator.
        while ((size = mData.readUnsignedByte()) != 0) {
            mData.skipBytes(size);
        }
    }

    /**
     * Little-endian: the bytes 0x40 0x01 give 320.
     */
    static int readShort(DataInputStream data) throws IOException {
        int low = data.readUnsignedByte();
        int high = data.readUnsignedByte();
        return low | (high << 8);
    }

    /**
     * Entries are stored as opaque ARGB.
     */
    static int[] readColorTable(DataInputStream data, int count) throws IOException {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            int r = data.readUnsignedByte();
            int g = data.readUnsignedByte();
            int b = data.readUnsignedByte();
            colors[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return colors;
    }
}
