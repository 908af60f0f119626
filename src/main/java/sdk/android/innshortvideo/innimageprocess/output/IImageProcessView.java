package sdk.android.innshortvideo.innimageprocess.output;

/**
 * A view that shows processed frames. Render mode 0 stretch, 1 fit, 2 fill; rotation in quarter
 * turns.
 */
public interface IImageProcessView {

    boolean setRenderMode(int mode);

    boolean setRenderRotation(int rotation);

    void addSurfaceTextureListener(IImageProcessSurfaceTextureListener listener);

    void clearLastFrame();

    void destroy();

    void setRotation(int rotation, boolean mirror);
}
