// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh) RefreshLayout: the refresh layout's calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Load more starts by itself when the list is scrolled to its end (on by default). */
    RefreshLayout setEnableAutoLoadMore(boolean enabled);

    /** With no more data the footer says so and load more no longer starts. */
    RefreshLayout setNoMoreData(boolean noMoreData);

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed, boolean success, Boolean noMoreData);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData);

    /** Ends a refresh or load in progress without a finish animation. */
    RefreshLayout closeHeaderOrFooter();

    boolean autoRefresh();

    /** animationOnly: only the header animates; the OnRefreshListener is not called. */
    boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly);
}
