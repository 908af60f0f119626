package sdk.android.innshortvideo.innimageprocess.output;

/**
 * A render view that holds GL resources until destroyed.
 */
public interface IImageProcessHardwareBufferBridgeBase {

    void destroy();
}
