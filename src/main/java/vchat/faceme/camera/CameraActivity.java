/*
 * Full-screen camera screen on the "/camera/camera" route that previews the camera, captures a
 * shot and returns the saved file's path. The activity wires the buttons, sizes the preview and
 * forwards captured bytes to a CameraPresenter. The presenter answers with showPreview(Bitmap) to
 * freeze the shot, showSavedPhoto to finish with RESULT_OK and a "filePath" extra, or
 * showSaveError to go back to the live view. The camera starts in onResume once permission is
 * granted and stops in onStop.
 */
package vchat.faceme.camera;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.cameraview.CameraView;
import com.google.android.cameraview.R;

import org.jetbrains.annotations.NotNull;

import vchat.common.helper.PermissionHelper;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.dialog.CommonDialog;

@Route(path = "/camera/camera")
public class CameraActivity extends ForegroundActivity<CameraContract.Presenter> implements CameraContract.View {

    /**
     * Filled from the "width" intent extra by the generated injector. The initializer here is the
     * fallback when the extra is absent.
     */
    @Autowired(name = "width")
    public int mMaxWidth = 1080;

    @Autowired(name = "height")
    public int mMaxHeight = 1080;

    /**
     * Stays null unless the caller passes a "config" extra.
     */
    @Autowired(name = "config")
    public Bitmap.Config mConfig;

    /**
     * The view fields are assigned in initViews and must not be read before it runs.
     */
    CameraView cameraView;
    AppCompatImageView contentImage;
    AppCompatImageView closeButton;
    AppCompatImageView switchButton;
    ImageView reCameraView;
    ImageView saveView;
    ImageView captureButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Nullable
    @Override
    protected CameraContract.Presenter createPresenter() {
        return new CameraPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Order matters, because setupPreview reads the layout params of cameraView and
        // contentImage, which initViews looks up.
        initViews();
        setupPreview();
    }

    /**
     * Swaps the capture button for retake and save, and slides those two 100 dp apart in opposite
     * directions over 200 ms.
     */
    private void showPostCaptureControls() {
        captureButton.setVisibility(View.GONE);
        reCameraView.setVisibility(View.VISIBLE);
        saveView.setVisibility(View.VISIBLE);
        reCameraView.animate().translationX(SizeUtils.dp2px(100)).setDuration(200).start();
        saveView.animate().translationX(-SizeUtils.dp2px(100)).setDuration(200).start();
    }

    @Override
    public void showSaveError() {
        showPreview();
    }

    /**
     * Undoes showPostCaptureControls. The 200 ms delay before hiding retake and save matches the
     * 200 ms slide back, so they vanish once the animation ends.
     */
    private void showPreview() {
        contentImage.setVisibility(View.GONE);
        cameraView.start();
        captureButton.postDelayed(() -> {
            captureButton.setVisibility(View.VISIBLE);
            reCameraView.setVisibility(View.GONE);
            saveView.setVisibility(View.GONE);
        }, 200);
        reCameraView.animate().translationX(0).setDuration(200).start();
        saveView.animate().translationX(0).setDuration(200).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission is requested on every resume. On success the camera starts, and if start
        // throws, a dialog offers the settings screen or going back. Both dialog choices finish
        // the activity.
        PermissionHelper permission = new PermissionHelper(this);
        permission.setPermissionSuccessListener(permissions -> {
            try {
                this.cameraView.start();
            } catch (Exception e) {
                CommonDialog lDialog = new CommonDialog(this);
                lDialog.setTitleText(getString(R.string.common_camera_dialog_title));
                lDialog.setContent(getString(R.string.common_camera_dialog_message));
                lDialog.setConfirm(getString(R.string.common_permission_dialog_go_settings), (CommonDialog.ConfirmListener) () -> {
                    lDialog.dismiss();
                    new PermissionHelper(this).openPermissionSettings(this);
                    finish();
                });
                lDialog.setCancel(getString(R.string.common_camera_dialog_back), (CommonDialog.CancelListener) () -> {
                    this.finish();
                });
                lDialog.showWithOptions(true, true);
                e.printStackTrace();
            }
        });
        // A refused permission closes the screen at once.
        permission.setPermissionFailListener((permissions, permissionsNeverCheck, permissionsDenied) -> CameraActivity.this.finish());
        permission.requestPermissions(Manifest.permission_group.CAMERA, Manifest.permission_group.STORAGE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the start in onResume, so the camera is released whenever the activity leaves
        // the foreground.
        cameraView.stop();
    }

    private void setupPreview() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both views get a portrait height from the aspect ratio. For example, with 4:3 the higher
        // value is 4 and the lower is 3, and a 1080 px wide screen gives 1080 * 4 / 3 = 1440 px.
        // Integer division truncates the result.
        int higherAspectRatio = Math.max(this.cameraView.getAspectRatio().getX(), this.cameraView.getAspectRatio().getY());
        int lowerAspectRatio = Math.min(this.cameraView.getAspectRatio().getX(), this.cameraView.getAspectRatio().getY());
        android.view.ViewGroup.LayoutParams layoutParams = this.cameraView.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenWidth() * higherAspectRatio / lowerAspectRatio;
        this.cameraView.setLayoutParams(layoutParams);

        android.view.ViewGroup.LayoutParams layoutParams2 = contentImage.getLayoutParams();
        // The captured image gets the same height as the preview, so the frozen shot covers the
        // live view exactly.
        layoutParams2.height = ScreenUtils.getScreenWidth() * higherAspectRatio / lowerAspectRatio;
        this.contentImage.setLayoutParams(layoutParams2);

        if (this.cameraView != null) {
            this.cameraView.addCallback(cameraCallback);
        }
    }

    /**
     * Only picture data is acted on. The open and close hooks just defer to the base callback.
     */
    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraClosed(CameraView cameraView) {
            super.onCameraClosed(cameraView);
        }

        @Override
        public void onCameraOpened(CameraView cameraView) {
            super.onCameraOpened(cameraView);
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            // Raw picture bytes go to the presenter, which calls back with showPreview.
            CameraActivity.this.presenter.processFrame(cameraView, data);
        }
    };

    private void initViews() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        cameraView = findViewById(R.id.mCameraView);
        contentImage = findViewById(R.id.mIvContent);
        closeButton = findViewById(R.id.mIvClose);
        switchButton = findViewById(R.id.mIvSwitch);
        reCameraView = findViewById(R.id.mIvReCamera);
        saveView = findViewById(R.id.mIvSave);
        captureButton = findViewById(R.id.mIvCamera);
        closeButton.setOnClickListener(view -> this.finish());
        switchButton.setOnClickListener(view -> toggleCamera());
        reCameraView.setOnClickListener(view -> showPreview());
        saveView.setOnClickListener(view -> presenter.savePhoto());
        // Throwables from takePicture are swallowed, so a tap while the camera is unavailable does
        // nothing.
        captureButton.setOnClickListener(view -> {
            try {
                this.cameraView.takePicture();
            } catch (Throwable ignore) {
            }
        });

    }

    /**
     * CONFIG AND CONTROL
     */
    private void toggleCamera() {
        // Facing 1 switches to 0, and any other value, including 0, switches to 1.
        if (cameraView.getFacing() == 1) {
            cameraView.setFacing(0);
        } else {
            cameraView.setFacing(1);
        }
    }


    @Override
    public void showSavedPhoto(@NotNull final String path) {
        // The caller reads the saved path from the "filePath" extra of the result.
        Intent intent = new Intent();
        intent.putExtra("filePath", path);
        CameraActivity.this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showPreview(@NotNull Bitmap bitmap) {
        // The camera stays stopped while the frozen bitmap is shown. The no-argument showPreview
        // restarts it.
        cameraView.stop();
        contentImage.setVisibility(View.VISIBLE);
        contentImage.setImageBitmap(bitmap);
        showPostCaptureControls();
    }
}
