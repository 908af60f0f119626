package sdk.android.innshortvideo.innimageprocess.output;

/**
 * Life of a render view's surface, sizes in pixels.
 */
public interface IImageProcessSurfaceTextureListener {

    void onSurfaceTextureCreated(int width, int height);

    void onSurfaceTextureDestroyed();

    void onSurfaceTextureUpdated(int width, int height);

    boolean onSurfaceTextureViewTouched(int action, float x, float y);
}
