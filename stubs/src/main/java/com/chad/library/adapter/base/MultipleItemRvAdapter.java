// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library) MultipleItemRvAdapter: each item's view type comes
// from getViewType, and the provider registered for that type gives the row layout, binds it and takes its clicks.
// finishInitialize() calls registerItemProvider().
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {
    protected ProviderDelegate mProviderDelegate;
    private SparseArray<BaseItemProvider> mItemProviders = new SparseArray<>();

    public MultipleItemRvAdapter(List<T> data) {
        super(data);
    }

    /** The view type of an item: the viewType() of the provider that draws it. */
    protected abstract int getViewType(T t);

    /** Registers the providers with mProviderDelegate. */
    public abstract void registerItemProvider();

    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        registerItemProvider();
        mItemProviders = mProviderDelegate.getItemProviders();
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    protected int getLayoutId(int viewType) {
        BaseItemProvider provider = mItemProviders.get(viewType);
        if (provider == null) {
            throw new IllegalStateException("No item provider registered for view type " + viewType);
        }
        return provider.layout();
    }

    @SuppressWarnings("unchecked")
    private BaseItemProvider<T, V> provider(V helper) {
        BaseItemProvider<T, V> provider = mItemProviders.get(helper.getItemViewType());
        provider.mContext = helper.itemView.getContext();
        provider.mData = mData;
        return provider;
    }

    @Override
    void bind(V helper, int position) {
        provider(helper).convert(helper, getItem(position), position);
    }

    @Override
    protected void convert(V helper, T item) {
        provider(helper).convert(helper, item, helper.getLayoutPosition() - getHeaderLayoutCount());
    }

    @Override
    void onItemClick(V helper, View view, int position) {
        if (getOnItemClickListener() != null) {
            super.onItemClick(helper, view, position);
        } else {
            provider(helper).onClick(helper, getItem(position), position);
        }
    }

    @Override
    boolean onItemLongClick(V helper, View view, int position) {
        if (super.onItemLongClick(helper, view, position)) {
            return true;
        }
        return provider(helper).onLongClick(helper, getItem(position), position);
    }
}
