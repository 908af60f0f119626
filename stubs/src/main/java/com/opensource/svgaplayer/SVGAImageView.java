// Stand-in for the SVGA player's com.opensource.svgaplayer.SVGAImageView (an animation renderer).
// A plain ImageView that draws no frames: starting a loaded animation reports its loops to the
// callback on the main thread (one step each, a repeat between loops, then finished). With loops 0
// the animation runs until stopped, so it never reports finished.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int loops;
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private Runnable playing;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void startAnimation() {
        stopAnimation(false);
        if (videoItem == null) {
            return;
        }
        final int count = loops;
        playing = () -> {
            playing = null;
            SVGACallback c = callback;
            if (c == null) {
                return;
            }
            if (count <= 0) {
                c.onStep(0, 0.0);
                return;
            }
            for (int i = 1; i <= count; i++) {
                c.onStep(0, 1.0);
                if (i < count) {
                    c.onRepeat();
                }
            }
            c.onFinished();
        };
        mainHandler.post(playing);
    }

    public void stopAnimation(boolean clear) {
        if (playing != null) {
            mainHandler.removeCallbacks(playing);
            playing = null;
        }
        if (clear) {
            videoItem = null;
        }
    }
}
