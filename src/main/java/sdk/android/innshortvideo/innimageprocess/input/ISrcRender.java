package sdk.android.innshortvideo.innimageprocess.input;

/**
 * How a source sizes and places its picture in its output: render mode 0 stretch, 1 fit, 2 fill.
 */
public interface ISrcRender {

    void setSrcRenderAspect(int width, int height);

    void setSrcRenderSize(int width, int height);

    void setSrcRenderModeAndSize(int mode, int width, int height);

    void updateRenderMode(int mode);

    void updateRenderVertices();
}
