package com.android.innoshortvideo.core.InnoAVInterfaceExt;

import android.content.Context;

import com.android.innoshortvideo.core.InnoAVSession.InnoFilterManager;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

import java.util.ArrayList;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;

/**
 * Base of the extended sessions: a source, its filter chain and the preview bound to the end of
 * the chain.
 */
public abstract class BaseSession {
    protected Context context;
    protected TextureFrame source;
    protected InnoFilterManager filterManager;
    protected InnoMediaVideoView previewView;

    public BaseSession(Context context) {
        this.context = context;
    }

    /**
     * Binds the preview to the last filter, or to the source when there is no filter.
     */
    protected void changePipeline() {
        if (previewView == null || filterManager == null) {
            return;
        }
        ArrayList<BasicFilter> filters = filterManager.listFilters();
        previewView.bindToImageProcessSource(filters.isEmpty() ? source : filters.get(filters.size() - 1));
    }
}
