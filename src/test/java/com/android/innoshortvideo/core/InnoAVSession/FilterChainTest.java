/*
 * Checks that FilterChain relinks its nodes after each change, so frames run from the source
 * through the filters in list order to the output. Node records the upstream frame it is
 * registered to and forgets it on unregister, so each step can be read off the from fields.
 */
package com.android.innoshortvideo.core.InnoAVSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;

@RunWith(RobolectricTestRunner.class)

public class FilterChainTest {

    /** Remembers which node it is linked behind. */
    static class Node extends BasicFilter {
        TextureFrame from;

        @Override
        public void registerTextureIndices(int index, TextureFrame source) {
            from = source;
        }

        @Override
        public void unregisterTextureIndices(int index) {
            from = null;
        }
    }

    @Test
    public void chainIsRelinkedInListOrderOnEveryChange() {
        TextureFrame source = new TextureFrame();
        Node output = new Node();
        Node a = new Node();
        Node b = new Node();
        Node c = new Node();
        // The chain starts as source, a, output.
        FilterChain chain = new FilterChain(new ArrayList<BasicFilter>(Arrays.asList(a)), source, output);
        assertSame(source, a.from);
        assertSame(a, output.from);

        chain.addFilter(b);
        assertSame(a, b.from);
        assertSame(b, output.from);

        // Index 0 puts c in front: source, c, a, b, output.
        chain.insertFilter(c, 0);
        assertSame(source, c.from);
        assertSame(c, a.from);
        assertSame(a, b.from);
        assertSame(b, output.from);

        // a is unlinked and c now feeds b.
        chain.removeFilter(a);
        assertNull(a.from);
        assertSame(c, b.from);
        assertSame(b, output.from);

        // c at index 0 is swapped for a, leaving a, b.
        chain.replaceFilter(0, a);
        assertNull(c.from);
        assertSame(source, a.from);
        assertSame(a, b.from);
        assertEquals(Arrays.asList(a, b), chain.getFilters());

        // With no filters left, the source feeds the output directly.
        chain.removeAllFilters();
        assertNull(a.from);
        assertNull(b.from);
        assertSame(source, output.from);
    }
}
