// Stand-in for com.github.mmin18.widget.RealtimeBlurView (a renderer that blurs what lies behind
// it). A plain View: it draws nothing, so the content behind it shows unblurred.
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
