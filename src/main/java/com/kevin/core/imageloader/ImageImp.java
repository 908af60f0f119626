/*
 * Interface that FaceImage calls on its image library: set it up with init, then load an address
 * as a bitmap handed to a callback, optionally resized.
 */
package com.kevin.core.imageloader;

import android.content.Context;

/**
 * The image library behind FaceImage.
 */
interface ImageImp {

    void init(Context context, Object config);

    void load(String uri, FaceImageCallback callback);

    void loadResized(String uri, int width, int height, FaceImageCallback callback);
}
