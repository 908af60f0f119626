/*
 * Passes filter add, remove and list calls straight to the FilterChain given at construction.
 * listFilters returns the chain's list, and the sessions treat its last entry as the tail that
 * outputs attach to.
 */
package com.android.innoshortvideo.core.InnoAVSession;

import java.util.ArrayList;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;

public class InnoFilterManager {
    private ArrayList<BasicFilter> mFilters;

    private FilterChain mFilterPipeline;

    public InnoFilterManager(FilterChain filterPipeline){
        mFilterPipeline = filterPipeline;
    }

    public void addFilter(BasicFilter filter){
        mFilterPipeline.addFilter(filter);
    }

    public ArrayList<BasicFilter> listFilters(){
        return mFilterPipeline.getFilters();
    }

    public void removeFilter(BasicFilter filter){
        mFilterPipeline.removeFilter(filter);
    }

    public void removeFilterAll(){
        mFilterPipeline.removeAllFilters();
    }
}
