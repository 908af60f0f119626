// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh) SpinnerStyle: how a header or footer moves with the
// content. Translate and Scale move it with the content; FixedBehind keeps it still behind the moving content;
// FixedFront keeps it still in front of the content, which does not move; MatchLayout is FixedFront filling the layout.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    Scale,
    FixedBehind,
    FixedFront,
    MatchLayout
}
