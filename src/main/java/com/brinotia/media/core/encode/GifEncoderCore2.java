/*
 * Turns bitmaps into 8-bit palette indices and streams GIF blocks to the file opened by init. init
 * must come first, and setThreadCount before it, because the worker pool is created there.
 * encodeFrame reads the bitmap's pixels and either keeps them or passes them to writeFrame, which
 * writes the header on first use and then one image. close writes the kept frames and the trailer,
 * then releases the stream, pool and tables. The palette modes share one path: a 15-bit histogram
 * feeds the palette choice, buildLut maps each used colour to its nearest entry, mapPixels turns
 * pixels into indices, and writeLzw compresses them.
 */
package com.brinotia.media.core.encode;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Writes an animated GIF (GIF89a, looping forever) frame by frame, in plain Java. Colours are
 * reduced to 15 bits (5 per channel) before a palette is chosen:
 * <ul>
 * <li>SIMPLE_FAST: one fixed 6x7x6 colour cube for all frames, no palette search;</li>
 * <li>FAST: per frame, the 256 most frequent colours;</li>
 * <li>NORMAL_LOW_MEMORY: per frame, a median-cut palette; each frame is written at once;</li>
 * <li>STABLE_HIGH_MEMORY: all frames are kept until close, then written with one median-cut palette
 * built from every frame, so colours do not flicker between frames.</li>
 * </ul>
 * The thread count splits the colour mapping of a frame between worker threads.
 */
public class GifEncoderCore2 {

    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST,
        ENCODING_TYPE_FAST,
        ENCODING_TYPE_NORMAL_LOW_MEMORY,
        ENCODING_TYPE_STABLE_HIGH_MEMORY
    }

    /**
     * Palette size, and the number of entries every written colour table declares.
     */
    private static final int COLORS = 256;
    /**
     * One histogram slot for each 15-bit colour: 32768.
     */
    private static final int BUCKETS = 1 << 15;

    private int mWidth;
    private int mHeight;
    private EncodingType mType = EncodingType.ENCODING_TYPE_SIMPLE_FAST;
    private OutputStream mOut;
    private int mThreadCount = 1;
    private ExecutorService mWorkers;
    private boolean mHeaderWritten;
    /**
     * Pixels and delays kept for stable mode; the two lists stay index-aligned.
     */
    private final List<int[]> mKeptFrames = new ArrayList<>();
    private final List<Integer> mKeptDelays = new ArrayList<>();
    /**
     * The LZW lookup array, reused across frames and dropped in close.
     */
    private int[] mLzwTable;

    public void setThreadCount(int threadCount) {
        // Values below 1 become 1, which means no worker pool.
        mThreadCount = Math.max(1, threadCount);
    }

    /**
     * Opens the output file; a file that cannot be created throws FileNotFoundException.
     */
    public void init(int width, int height, String path, EncodingType type) throws FileNotFoundException {
        if (width <= 0 || height <= 0) {
            // Rejecting empty sizes also ensures writeLzw always gets at least one index.
            throw new IllegalArgumentException("bad gif size " + width + "x" + height);
        }
        mWidth = width;
        mHeight = height;
        // A null type falls back to the fixed colour cube.
        mType = type != null ? type : EncodingType.ENCODING_TYPE_SIMPLE_FAST;
        mOut = new BufferedOutputStream(new FileOutputStream(path));
        mHeaderWritten = false;
        mKeptFrames.clear();
        mKeptDelays.clear();
        if (mThreadCount > 1) {
            // Only created when more than one thread is set, so a thread count set after init has
            // no effect until the next init.
            mWorkers = Executors.newFixedThreadPool(mThreadCount);
        }
    }

    /**
     * Adds one frame shown for delayMs; a bitmap of another size is scaled to the GIF size.
     */
    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        // After close, or before init, mOut is null and frames are refused.
        if (mOut == null || bitmap == null) {
            return false;
        }
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
            // Only the scaled copy is recycled below; the caller's bitmap is left alone.
            frame = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
        }
        int[] argb = new int[mWidth * mHeight];
        // Alpha is read but dropped later by bucketOf and cubeIndex, so transparent pixels come
        // out with their RGB colour.
        frame.getPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
        if (frame != bitmap) {
            frame.recycle();
        }
        try {
            if (mType == EncodingType.ENCODING_TYPE_STABLE_HIGH_MEMORY) {
                // Stable mode only stores the frame; nothing reaches the file until close.
                mKeptFrames.add(argb);
                mKeptDelays.add(delayMs);
                return true;
            }
            writeFrame(argb, delayMs);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes what is kept, the trailer, and closes the file.
     */
    public void close() {
        if (mOut == null) {
            return;
        }
        try {
            if (mType == EncodingType.ENCODING_TYPE_STABLE_HIGH_MEMORY && !mKeptFrames.isEmpty()) {
                // One histogram over all kept frames, so the single palette and lookup table cover
                // every pixel of every frame.
                int[] histogram = new int[BUCKETS];
                for (int[] argb : mKeptFrames) {
                    addToHistogram(argb, histogram);
                }
                int[] palette = medianCut(histogram);
                writeHeader(palette);
                int[] lut = buildLut(histogram, palette);
                for (int i = 0; i < mKeptFrames.size(); i++) {
                    // A null local palette makes each image use the global table written just
                    // before.
                    writeImage(mapPixels(mKeptFrames.get(i), lut), null, mKeptDelays.get(i));
                }
            } else if (!mHeaderWritten) {
                // With no frames written, the header still goes out without a global table, so the
                // file holds just a header and trailer.
                writeHeader(null);
            }
            mOut.write(0x3B);
            mOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                mOut.close();
            } catch (IOException ignored) {
            }
            mOut = null;
            mKeptFrames.clear();
            mKeptDelays.clear();
            mLzwTable = null;
            if (mWorkers != null) {
                mWorkers.shutdown();
                mWorkers = null;
            }
        }
    }

    private void writeFrame(int[] argb, int delayMs) throws IOException {
        if (mType == EncodingType.ENCODING_TYPE_SIMPLE_FAST) {
            if (!mHeaderWritten) {
                // The cube becomes the global table; its images carry no local palette.
                writeHeader(cubePalette());
            }
            byte[] indices = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                indices[i] = (byte) cubeIndex(argb[i]);
            }
            writeImage(indices, null, delayMs);
            return;
        }
        if (!mHeaderWritten) {
            // Header without a global table; each image then carries its own local palette.
            writeHeader(null);
        }
        int[] histogram = new int[BUCKETS];
        // The histogram covers only this frame, so every pixel's bucket has a lookup entry.
        addToHistogram(argb, histogram);
        int[] palette = mType == EncodingType.ENCODING_TYPE_FAST ? popularity(histogram) : medianCut(histogram);
        writeImage(mapPixels(argb, buildLut(histogram, palette)), palette, delayMs);
    }

    private static int bucketOf(int argb) {
        // Keeps the top five bits of each channel and drops alpha: 0xFFFF8040 gives red 31, green
        // 16, blue 8, bucket 32264.
        return ((argb >> 9) & 0x7C00) | ((argb >> 6) & 0x03E0) | ((argb >> 3) & 0x001F);
    }

    private static int bucketRed(int bucket) {
        int v = (bucket >> 10) & 0x1F;
        // Expands five bits back to eight by repeating the high bits: 31 gives 255, 16 gives 132.
        return (v << 3) | (v >> 2);
    }

    private static int bucketGreen(int bucket) {
        int v = (bucket >> 5) & 0x1F;
        return (v << 3) | (v >> 2);
    }

    private static int bucketBlue(int bucket) {
        int v = bucket & 0x1F;
        return (v << 3) | (v >> 2);
    }

    private static void addToHistogram(int[] argb, int[] histogram) {
        for (int pixel : argb) {
            histogram[bucketOf(pixel)]++;
        }
    }

    private static int[] cubePalette() {
        int[] palette = new int[COLORS];
        // 6 reds, 7 greens and 6 blues fill 252 entries; the last four stay black.
        for (int r = 0; r < 6; r++) {
            for (int g = 0; g < 7; g++) {
                for (int b = 0; b < 6; b++) {
                    palette[r * 42 + g * 6 + b] = (r * 255 / 5) << 16 | (g * 255 / 6) << 8 | (b * 255 / 5);
                }
            }
        }
        return palette;
    }

    private static int cubeIndex(int argb) {
        // Rounds each channel to the nearest cube level: 0xFF8040 gives r=5, g=3, b=1, index
        // 5*42+3*6+1 = 229.
        int r = (((argb >> 16) & 0xFF) * 5 + 127) / 255;
        int g = (((argb >> 8) & 0xFF) * 6 + 127) / 255;
        int b = ((argb & 0xFF) * 5 + 127) / 255;
        return r * 42 + g * 6 + b;
    }

    /**
     * The most frequent 15-bit colours, at most 256.
     */
    private static int[] popularity(int[] histogram) {
        Integer[] used = usedBuckets(histogram);
        // Sorts by pixel count, highest first; the sort is stable, so ties keep ascending bucket
        // order.
        Arrays.sort(used, (a, b) -> Integer.compare(histogram[b], histogram[a]));
        int count = Math.min(COLORS, used.length);
        int[] palette = new int[count];
        for (int i = 0; i < count; i++) {
            int bucket = used[i];
            palette[i] = bucketRed(bucket) << 16 | bucketGreen(bucket) << 8 | bucketBlue(bucket);
        }
        return palette;
    }

    private static Integer[] usedBuckets(int[] histogram) {
        List<Integer> used = new ArrayList<>();
        for (int i = 0; i < histogram.length; i++) {
            if (histogram[i] > 0) {
                used.add(i);
            }
        }
        return used.toArray(new Integer[0]);
    }

    /**
     * Splits the used colours into at most 256 boxes, always cutting the box with the most pixels
     * along its widest channel at the pixel median; each box gives its pixel-weighted mean colour.
     */
    private static int[] medianCut(int[] histogram) {
        Integer[] used = usedBuckets(histogram);
        List<int[]> boxes = new ArrayList<>();
        int[] all = new int[used.length];
        for (int i = 0; i < used.length; i++) {
            all[i] = used[i];
        }
        boxes.add(all);
        // Stops at 256 boxes or when no box has two colours left to split.
        while (boxes.size() < COLORS) {
            int best = -1;
            long bestCount = 0;
            for (int i = 0; i < boxes.size(); i++) {
                int[] box = boxes.get(i);
                // A single-colour box cannot be split, so it is passed over.
                if (box.length < 2) {
                    continue;
                }
                long count = 0;
                for (int bucket : box) {
                    count += histogram[bucket];
                }
                if (count > bestCount) {
                    bestCount = count;
                    best = i;
                }
            }
            // No splittable box is left.
            if (best < 0) {
                break;
            }
            int[] box = boxes.remove(best);
            int shift = widestChannelShift(box);
            Integer[] sorted = new Integer[box.length];
            for (int i = 0; i < box.length; i++) {
                sorted[i] = box[i];
            }
            Arrays.sort(sorted, (a, b) -> Integer.compare((a >> shift) & 0x1F, (b >> shift) & 0x1F));
            // Counts with weights 5,1,1,1 (total 8, half 4) cut after the first entry, giving
            // boxes [5] and [1,1,1].
            long half = bestCount / 2;
            long running = 0;
            // cut stays between 1 and length-1, so neither half is ever empty.
            int cut = 1;
            for (int i = 0; i < sorted.length - 1; i++) {
                running += histogram[sorted[i]];
                cut = i + 1;
                if (running >= half) {
                    break;
                }
            }
            int[] low = new int[cut];
            int[] high = new int[sorted.length - cut];
            for (int i = 0; i < sorted.length; i++) {
                if (i < cut) {
                    low[i] = sorted[i];
                } else {
                    high[i - cut] = sorted[i];
                }
            }
            boxes.add(low);
            boxes.add(high);
        }
        int[] palette = new int[boxes.size()];
        for (int i = 0; i < boxes.size(); i++) {
            long r = 0, g = 0, b = 0, n = 0;
            for (int bucket : boxes.get(i)) {
                int weight = histogram[bucket];
                r += (long) bucketRed(bucket) * weight;
                g += (long) bucketGreen(bucket) * weight;
                b += (long) bucketBlue(bucket) * weight;
                n += weight;
            }
            // A box is empty only when the histogram has no colours; its entry then stays black.
            if (n > 0) {
                palette[i] = (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
        }
        return palette;
    }

    private static int widestChannelShift(int[] box) {
        int[] shifts = {10, 5, 0};
        // Ties go to the earlier channel (red, then green, then blue) because only a strictly
        // larger range replaces the best.
        int bestShift = 10;
        int bestRange = -1;
        for (int shift : shifts) {
            int min = 31, max = 0;
            for (int bucket : box) {
                int v = (bucket >> shift) & 0x1F;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            if (max - min > bestRange) {
                bestRange = max - min;
                bestShift = shift;
            }
        }
        return bestShift;
    }

    /**
     * Nearest palette index for every used 15-bit colour, computed in parallel when there are
     * worker threads.
     */
    private int[] buildLut(int[] histogram, int[] palette) throws IOException {
        int[] lut = new int[BUCKETS];
        Integer[] used = usedBuckets(histogram);
        int parts = mWorkers != null ? mThreadCount : 1;
        // Ceiling division: 1000 used colours over 4 parts gives chunks of 250; surplus parts get
        // empty ranges.
        int chunk = (used.length + parts - 1) / Math.max(1, parts);
        List<Future<?>> futures = new ArrayList<>();
        for (int p = 0; p < parts; p++) {
            final int from = p * chunk;
            final int to = Math.min(used.length, from + chunk);
            Runnable job = () -> {
                for (int i = from; i < to; i++) {
                    // Each part writes disjoint lut slots, so the workers do not overlap.
                    lut[used[i]] = nearest(used[i], palette);
                }
            };
            if (mWorkers != null) {
                futures.add(mWorkers.submit(job));
            } else {
                job.run();
            }
        }
        // Waits for every part before the table is used; a failed part surfaces as an IOException.
        for (Future<?> future : futures) {
            try {
                future.get();
            } catch (Exception e) {
                throw new IOException("colour mapping failed", e);
            }
        }
        return lut;
    }

    private static int nearest(int bucket, int[] palette) {
        int r = bucketRed(bucket), g = bucketGreen(bucket), b = bucketBlue(bucket);
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = ((palette[i] >> 16) & 0xFF) - r;
            int dg = ((palette[i] >> 8) & 0xFF) - g;
            int db = (palette[i] & 0xFF) - b;
            // Squared RGB distance; ties keep the lower palette index.
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    private static byte[] mapPixels(int[] argb, int[] lut) {
        byte[] indices = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            indices[i] = (byte) lut[bucketOf(argb[i])];
        }
        return indices;
    }

    /**
     * Header, screen descriptor, the global colour table when there is one, and the loop extension.
     */
    private void writeHeader(int[] globalPalette) throws IOException {
        mOut.write("GIF89a".getBytes("US-ASCII"));
        writeShort(mWidth);
        writeShort(mHeight);
        // 0xF7 sets the global table flag, 8-bit colour resolution and a 256-entry size; 0x70
        // keeps the resolution without a table.
        mOut.write(globalPalette != null ? 0xF7 : 0x70);
        // Background colour index 0 and no aspect ratio.
        mOut.write(0);
        mOut.write(0);
        if (globalPalette != null) {
            writePalette(globalPalette);
        }
        mOut.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        mOut.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // Sub-block of 3 bytes: id 1, loop count 0 (little-endian, meaning forever), then the
        // terminator.
        mOut.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
        mHeaderWritten = true;
    }

    private void writePalette(int[] palette) throws IOException {
        for (int i = 0; i < COLORS; i++) {
            // Pads to 256 entries with black, because the packed bytes always declare a 256-entry
            // table.
            int rgb = i < palette.length ? palette[i] : 0;
            mOut.write((rgb >> 16) & 0xFF);
            mOut.write((rgb >> 8) & 0xFF);
            mOut.write(rgb & 0xFF);
        }
    }

    private void writeImage(byte[] indices, int[] localPalette, int delayMs) throws IOException {
        // graphic control: no disposal, delay in hundredths of a second, no transparency
        int delay = Math.max(0, Math.round(delayMs / 10f));
        mOut.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
        writeShort(delay);
        mOut.write(0);
        mOut.write(0);
        mOut.write(0x2C);
        // Every image covers the whole screen at origin 0,0.
        writeShort(0);
        writeShort(0);
        writeShort(mWidth);
        writeShort(mHeight);
        // 0x87 means a local table of 256 entries, not interlaced.
        mOut.write(localPalette != null ? 0x87 : 0x00);
        if (localPalette != null) {
            writePalette(localPalette);
        }
        // Minimum code size 8 to match byte-sized indices.
        mOut.write(8);
        writeLzw(indices);
    }

    private void writeShort(int value) throws IOException {
        mOut.write(value & 0xFF);
        mOut.write((value >> 8) & 0xFF);
    }

    /**
     * LZW with 8-bit roots: codes start at 9 bits and grow to 12; a full table is cleared. Data
     * goes out in sub-blocks of at most 255 bytes.
     */
    private void writeLzw(byte[] indices) throws IOException {
        final int clear = 256;
        final int end = 257;
        BitWriter bits = new BitWriter(mOut);
        if (mLzwTable == null) {
            // Indexed by prefix code * 256 + next byte: 4096 * 256 ints.
            mLzwTable = new int[4096 * 256];
        }
        int[] table = mLzwTable;
        Arrays.fill(table, -1);
        int next = end + 1;
        int size = 9;
        // The stream opens with a clear code, as the decoder expects.
        bits.write(clear, size);
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            int key = (prefix << 8) | k;
            int code = table[key];
            // The string plus this byte is already in the table, so the match is extended.
            if (code >= 0) {
                prefix = code;
                continue;
            }
            bits.write(prefix, size);
            if (next < 4096) {
                table[key] = next++;
                // The width grows once next passes 2^size: at size 9, assigning code 512 makes the
                // following codes 10 bits wide.
                if (next > (1 << size) && size < 12) {
                    size++;
                }
            } else {
                // The table is full, so a 12-bit clear is sent instead of a new entry and
                // numbering restarts at 258 with 9-bit codes.
                bits.write(clear, size);
                Arrays.fill(table, -1);
                next = end + 1;
                size = 9;
            }
            prefix = k;
        }
        bits.write(prefix, size);
        // If the table has just reached 2^size entries, the end code goes out one bit wider.
        if (next == (1 << size) && size < 12) {
            size++;
        }
        bits.write(end, size);
        bits.finish();
    }

    private static final class BitWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockLength;
        private int accumulator;
        private int accumulated;

        BitWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            // Packs codes least-significant bit first; at most 7 pending bits plus a 12-bit code
            // fit in an int.
            accumulator |= code << accumulated;
            accumulated += size;
            while (accumulated >= 8) {
                put(accumulator & 0xFF);
                accumulator >>>= 8;
                accumulated -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[blockLength++] = (byte) b;
            // A full 255-byte block is sent at once with its length prefix.
            if (blockLength == 255) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }

        void finish() throws IOException {
            // Pads the last partial byte with zero bits.
            if (accumulated > 0) {
                put(accumulator & 0xFF);
                accumulator = 0;
                accumulated = 0;
            }
            flushBlock();
            // Zero-length block ending the image data.
            out.write(0);
        }
    }
}
