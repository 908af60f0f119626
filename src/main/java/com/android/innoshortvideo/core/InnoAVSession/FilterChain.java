/*
 * Keeps an ordered list of image filters and wires a texture source through them to an optional
 * output renderer. Every method that edits the list then calls rebuildChain, which clears the old
 * links and re-adds them, so the target graph always follows the list order. The removal paths
 * first detach the removed filter's own targets so it stops feeding anything downstream. With a
 * null source the list is still edited, but no wiring is done.
 */
package com.android.innoshortvideo.core.InnoAVSession;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Map;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;
import sdk.android.innshortvideo.innimageprocess.output.GLTextureInputRenderer;

public class FilterChain {
    private TextureFrame source;
    private ArrayList<BasicFilter> filters;
    private GLTextureInputRenderer outputRenderer;

    public FilterChain(String configPath, TextureFrame source, GLTextureInputRenderer outputRenderer) {
        this.source = source;
        this.filters = new ArrayList<BasicFilter>();
        this.outputRenderer = outputRenderer;
        rebuildChain();
    }

    public FilterChain(Map<String, Integer> config, TextureFrame source, GLTextureInputRenderer outputRenderer) {
        this.source = source;
        this.filters = new ArrayList<BasicFilter>();
        this.outputRenderer = outputRenderer;
        applyConfig(config);
        rebuildChain();
    }

    public FilterChain(ArrayList<BasicFilter> filters, TextureFrame source, GLTextureInputRenderer outputRenderer) {
        this.source = source;
        this.outputRenderer = outputRenderer;
        // The caller's list is kept by reference, so later edits made directly to it are not wired
        // until the next mutating call here.
        this.filters = filters;
        rebuildChain();
    }

    public void addFilter(BasicFilter filter) {
        filters.add(filter);
        rebuildChain();
    }

    public void removeFilter(BasicFilter filter) {
        if (filter != null) {
            filter.removeAllTarget();
        }

        // remove(Object) drops only the first matching entry; if the filter is absent the list is
        // unchanged, but the chain is still rebuilt.
        filters.remove(filter);
        rebuildChain();
    }

    public void insertFilter(BasicFilter filter, int index) {
        filters.add(index, filter);
        rebuildChain();
    }

    public void replaceFilter(int index, BasicFilter newFilter) {
        // get throws IndexOutOfBoundsException for an index outside 0..size-1 before anything is
        // detached or changed.
        BasicFilter oldFilter = filters.get(index);
        if (oldFilter != null) {
            oldFilter.removeAllTarget();
        }

        this.filters.set(index, newFilter);
        rebuildChain();
    }

    /**
     * Returns the live list, so edits made through it skip rebuildChain.
     */
    public ArrayList<BasicFilter> getFilters() {
        return this.filters;
    }

    public void removeFilterAt(int index) {
        BasicFilter oldFilter = filters.get(index);
        if (oldFilter != null) {
            oldFilter.removeAllTarget();
        }

        this.filters.remove(index);
        rebuildChain();
    }

    public void removeAllFilters() {
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).removeAllTarget();
        }
        this.filters.clear();
        rebuildChain();
    }

    // Links source -> filters -> output renderer in list order
    private void rebuildChain() {
        if (source == null) {
            return;
        }

        // Clears the source's earlier targets so filters removed from the list stop receiving
        // frames from it.
        source.removeAllTarget();
        TextureFrame inputSource = source;

        for (int i = 0; i < filters.size(); i++) {
            BasicFilter filter = filters.get(i);
            // Each filter's old links are dropped before relinking; for the list [A, B] the result
            // is source->A, A->B, B->renderer.
            filter.removeAllTarget();
            inputSource.addTarget(filter);
            inputSource = filter;
        }

        // With an empty list, inputSource is still the source, so the renderer is attached
        // straight to it.
        inputSource.removeAllTarget();
        if (outputRenderer != null) {
            inputSource.addTarget(outputRenderer);
        }
    }

    private boolean applyConfig(Map<String, Integer> config) {
        return false;
    }

    public Bitmap getSnapshot() {
        return null;
    }
}
