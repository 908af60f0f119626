// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh) RefreshFooter: a view shown below the content while
// pulling up and loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Told whether all data is loaded; returns whether the footer shows that state. */
    boolean setNoMoreData(boolean noMoreData);
}
