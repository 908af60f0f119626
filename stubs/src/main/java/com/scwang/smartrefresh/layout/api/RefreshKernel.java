// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh) RefreshKernel: the layout's side handed to a header or
// footer in onInitialized (the project's headers and footers call nothing on it).
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
