/*
 * Holds a saved draft's filters, media clips and music as given at construction and returns them
 * through getters; there are no setters.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import java.util.List;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;

public class InnoDraftInfo {

    private List<InnoAVMediaClipInfo> mClips;
    private List<BasicFilter> mFilters;
    private InnoAVMusicInfo mMusicInfo;

    /**
     * The lists are stored by reference, not copied, so any later change the caller makes to them
     * shows through the getters.
     */
    public InnoDraftInfo(List<BasicFilter> filters, List<InnoAVMediaClipInfo> clips, InnoAVMusicInfo musicInfo) {
        mFilters = filters;
        mClips = clips;
        mMusicInfo = musicInfo;
    }

    public List<InnoAVMediaClipInfo> getClips() {
        return mClips;
    }

    public List<BasicFilter> getFilters() {
        return mFilters;
    }

    public InnoAVMusicInfo getMusicInfo() {
        return mMusicInfo;
    }
}
