/*
 * Crop screen. It loads the image file named in the intent into CropImageView with the requested
 * starting ratio. On OK it writes the cropped part as a JPEG to the cache directory and returns
 * the path. Cancel or an unreadable file closes it without a result.
 */
package vchat.common.photoprocess.crop.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.kevin.core.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

import vchat.common.R;

/**
 * The crop screen started by CropImageBuilder. "OK" saves the cropped image as a JPEG in the cache
 * folder and returns its path in "cropimage_savepath"; "Cancel" returns no result.
 */
public class CropImageActivity extends Activity {
    static final String EXTRA_PATH = "cropimage_path";
    static final String EXTRA_ASPECT_RATIO = "cropimage_aspect_ratio";

    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        cropView = (CropImageView) findViewById(R.id.crop_view);
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PATH));
        // A file that cannot be decoded ends the screen before any button is wired, so the caller
        // gets no result.
        if (bitmap == null) {
            finish();
            return;
        }
        // A missing ratio extra reads as 0, which starts with the window over the whole image.
        cropView.setImageBitmap(bitmap, getIntent().getFloatExtra(EXTRA_ASPECT_RATIO, 0));
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
    }

    private void saveAndFinish() {
        // The time in the name keeps each save from overwriting an earlier crop.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        // The stream is closed before the result is set. Any failure while saving ends the screen
        // without a result.
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogUtil.e("crop", "save failed", e);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("cropimage_savepath", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
