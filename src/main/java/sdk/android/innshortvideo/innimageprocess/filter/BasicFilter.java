package sdk.android.innshortvideo.innimageprocess.filter;

import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;
import sdk.android.innshortvideo.innimageprocess.output.GLTextureInputRenderer;

/**
 * A pipeline stage: takes its source's texture, draws it with its own shader at the source's size
 * and passes the result on. Without a shader of its own it copies the frame unchanged.
 */
public class BasicFilter extends TextureFrame implements GLTextureInputRenderer {

    @Override
    public void newTextureReady(int texture, TextureFrame source, boolean newData, long timestampUs) {
        if (newData) {
            markAsDirty();
        }
        texture_in = texture;
        mCurTimestampus = timestampUs;
        if (getWidth() != source.getWidth() || getHeight() != source.getHeight()) {
            setRenderSize(source.getWidth(), source.getHeight());
        }
        onDrawFrame();
    }

    @Override
    public int nextAvalibleTextureIndices() {
        return 0;
    }

    @Override
    public void registerTextureIndices(int index, TextureFrame source) {
    }

    @Override
    public void unregisterTextureIndices(int index) {
    }
}
