// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library) BaseItemProvider: draws the rows of one view type
// of a MultipleItemRvAdapter. The adapter sets mContext and mData (its current list) before each convert.
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {
    public Context mContext;
    public List<T> mData;

    /** The view type this provider draws; each provider that is registered gives its own. */
    public int viewType() {
        return 0;
    }

    /** The row layout; each provider that is registered gives its own. */
    public int layout() {
        return 0;
    }

    public abstract void convert(V helper, T data, int position);

    /** A click on the row, when the adapter has no OnItemClickListener. */
    public void onClick(V helper, T data, int position) {
    }

    /** A long click on the row, when the adapter has no OnItemLongClickListener. */
    public boolean onLongClick(V helper, T data, int position) {
        return false;
    }
}
