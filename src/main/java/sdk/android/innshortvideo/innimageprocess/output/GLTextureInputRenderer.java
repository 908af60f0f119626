package sdk.android.innshortvideo.innimageprocess.output;

import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;

/**
 * A target of a TextureFrame: it is handed the source's output texture after each draw. newData
 * is false when the source drew nothing new; the timestamp is in microseconds.
 */
public interface GLTextureInputRenderer {

    void newTextureReady(int texture, TextureFrame source, boolean newData, long timestampUs);

    int nextAvalibleTextureIndices();

    void registerTextureIndices(int index, TextureFrame source);

    void unregisterTextureIndices(int index);
}
