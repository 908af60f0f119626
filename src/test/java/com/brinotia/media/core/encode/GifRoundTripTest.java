/*
 * Encodes frames into GIF files and reads them back. The round-trip test runs every
 * GifEncoderCore2 encoding type over three frames and checks size, frame count, delays and each
 * colour channel within 7. The other tests check that a GifEncode whose file cannot be opened
 * takes no frames and leaves no file, and that an AudioMediaCodecEncode stopped once refuses a
 * second start.
 */
package com.brinotia.media.core.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brinotia.media.core.decode.GifDecoder2;
import com.brinotia.media.core.decode.GifImage;
import com.brinotia.media.core.decode.GifImageIterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)

public class GifRoundTripTest {
    private static final int W = 96;
    private static final int H = 64;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Colours on the 6x7x6 cube, each on its own 15-bit bucket. */
    private static int[] frame(Random random, int colours) {
        int[] pixels = new int[W * H];
        for (int i = 0; i < pixels.length; i++) {
            int c = random.nextInt(colours);
            // Example: c = 100 gives r = 2 × 255 / 5 = 102, g = (16 % 7) × 255 / 6 = 85 and b = 4
            // × 255 / 5 = 204.
            int r = (c / 42) * 255 / 5;
            int g = ((c / 6) % 7) * 255 / 6;
            int b = (c % 6) * 255 / 5;
            pixels[i] = 0xFF000000 | r << 16 | g << 8 | b;
        }
        return pixels;
    }

    @Test
    public void framesAndDelaysSurviveEveryEncodingType() throws Exception {
        for (GifEncoderCore2.EncodingType type : GifEncoderCore2.EncodingType.values()) {
            // Seeded by the type's ordinal, so each type gets its own frames, and every run gets
            // the same ones.
            Random random = new Random(type.ordinal());
            // 200 and 252 colours fit a 256-entry GIF palette, 252 being the whole cube; 3 tests a
            // tiny palette.
            int[][] frames = {frame(random, 200), frame(random, 252), frame(random, 3)};
            // Multiples of 10 ms, the unit a GIF stores delays in.
            int[] delays = {100, 250, 40};
            String path = new File(folder.getRoot(), type + ".gif").getPath();

            GifEncoderCore2 encoder = new GifEncoderCore2();
            encoder.setThreadCount(2);
            encoder.init(W, H, path, type);
            for (int i = 0; i < frames.length; i++) {
                assertTrue(encoder.encodeFrame(Bitmap.createBitmap(frames[i], W, H, Bitmap.Config.ARGB_8888), delays[i]));
            }
            encoder.close();

            GifDecoder2 decoder = new GifDecoder2();
            GifImageIterator iterator = decoder.loadUsingIterator(path);
            assertEquals(W, decoder.width());
            assertEquals(H, decoder.height());
            for (int i = 0; i < frames.length; i++) {
                assertTrue(type + " frame " + i, iterator.hasNext());
                GifImage image = iterator.next();
                assertEquals(delays[i], image.delayMs);
                int[] decoded = new int[W * H];
                image.bitmap.getPixels(decoded, 0, W, 0, 0, W, H);
                for (int p = 0; p < decoded.length; p++) {
                    // Shifts 0, 8 and 16 pick blue, green and red; alpha is not compared.
                    for (int shift = 0; shift <= 16; shift += 8) {
                        int expected = (frames[i][p] >> shift) & 0xFF;
                        int actual = (decoded[p] >> shift) & 0xFF;
                        assertTrue(type + " frame " + i + " pixel " + p, Math.abs(expected - actual) <= 7);
                    }
                }
            }
            // No fourth frame may follow.
            assertFalse(iterator.hasNext());
            iterator.close();
        }
    }

    @Test
    public void aGifEncoderWhoseFileCannotBeOpenedTakesNoFrames() throws Exception {
        // The missing folder is never created, so the file cannot be opened.
        String path = new File(folder.getRoot(), "missing/out.gif").getPath();
        GifEncode encoder = new GifEncode(null, path, 2, false, GifEncoderCore2.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
        assertEquals(0, encoder.start(W, H, 0, 8, 0));
        // a block queued after the start block runs once that has run
        Field queue = GifEncode.class.getDeclaredField("mEncodeQueue");
        queue.setAccessible(true);
        ((EncodeProcessQueue) queue.get(encoder)).runSync(() -> { });

        // Once opening has failed, encode reports -1 instead of taking the frame.
        assertEquals(-1, encoder.encode(0, W, H, 40));
        encoder.stop();
        assertFalse(new File(path).exists());
    }

    @Test
    public void audioEncoderStoppedIsNotStartedAgain() {
        AudioMediaCodecEncode encoder = new AudioMediaCodecEncode();
        assertEquals(0, encoder.start(1, 64000, 44100));
        encoder.stop();
        // A second start after stop gives -4004, not 0.
        assertEquals(-4004, encoder.start(1, 64000, 44100));
    }
}
