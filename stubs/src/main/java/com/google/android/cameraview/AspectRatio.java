// Stand-in for the camera view library's com.google.android.cameraview.AspectRatio: a width to
// height ratio such as 4:3.
package com.google.android.cameraview;

public class AspectRatio {
    private final int x;
    private final int y;

    AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
