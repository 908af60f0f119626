package vchat.common.photoprocess.crop.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Starts the crop screen for an image file. The result comes back to the activity under the given
 * request code, with the cropped file's path in "cropimage_savepath".
 */
public class CropImageBuilder {
    private final Activity activity;
    private String resourcePath;
    private int requestCode;
    private float aspectRatio;

    private CropImageBuilder(Activity activity) {
        this.activity = activity;
    }

    public static CropImageBuilder create(Activity activity) {
        return new CropImageBuilder(activity);
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Width over height of the first crop window; 0 or less starts with the whole image.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Throws when no image path was set.
     */
    public CropImageBuilder build() {
        if (TextUtils.isEmpty(resourcePath)) {
            throw new IllegalStateException("no image to crop");
        }
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(CropImageActivity.EXTRA_PATH, resourcePath);
        intent.putExtra(CropImageActivity.EXTRA_ASPECT_RATIO, aspectRatio);
        activity.startActivityForResult(intent, requestCode);
    }
}
