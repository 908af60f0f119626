// Stand-in for the SVGA player's com.opensource.svgaplayer.SVGACallback: what an SVGAImageView
// reports while it plays.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
