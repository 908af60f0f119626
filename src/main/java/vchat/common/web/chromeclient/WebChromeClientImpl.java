/*
 * Connects WebView chrome events to the app: progress and titles go to an optional listener,
 * permission requests are confirmed in a dialog, JavaScript alerts are suppressed, and
 * file-chooser requests are served by the camera or an image picker. A chooser request stores the
 * page's callback, asks for camera and storage permissions, and shows a pick dialog; a choice
 * launches an activity and records its request code. The host forwards activity results to
 * onActivityResult, which sends the file URI to the stored callback. A refusal, a cancellation or
 * a dismissal without a choice sends null instead.
 */
package vchat.common.web.chromeclient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.util.Arrays;

import vchat.common.helper.PermissionHelper;
import vchat.common.picker.SingleImagePickerActivity;
import vchat.common.web.fragment.WebDelegate;
import vchat.common.widget.dialog.ImagePickDialog;

public class WebChromeClientImpl extends WebChromeClient {
    WebDelegate webDelegate;
    IWebChromeClient chromeClient;
    private ValueCallback<Uri> uploadMessage;
    /**
     * The page's pending file-chooser callback; it is non-null while a selection is awaited, and a
     * second request replaces it.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    private Uri cameraImageUri;

    /**
     * 0 means no activity was launched from the dialog; 100 marks the album picker and 101 the
     * camera, matching the codes handled in onActivityResult.
     */
    private int pendingRequestCode = 0;

    public WebChromeClientImpl(WebDelegate webDelegate, IWebChromeClient chromeClient) {
        this.webDelegate = webDelegate;
        this.chromeClient = chromeClient;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (chromeClient != null) {
            chromeClient.onProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (chromeClient != null) {
            chromeClient.onTitle(title);
        }
    }

    /**
     * 请求权限
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Without an activity no dialog can be shown, so the request is denied at once.
        FragmentActivity activity = webDelegate.getActivity();
        if (activity == null) {
            request.deny();
            return;
        }
        // Shows the origin and requested resources; OK grants everything asked, while the cancel
        // button or cancelling the dialog denies it.
        new AlertDialog.Builder(activity)
                .setMessage(request.getOrigin() + "\n" + Arrays.toString(request.getResources()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> request.grant(request.getResources()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> request.deny())
                .setOnCancelListener(dialog -> request.deny())
                .show();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Cancelling the result and returning true suppresses the alert: nothing is shown, and the
        // script continues as if it were dismissed.
        result.cancel();
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        uploadMessageArray = filePathCallback;
        requestFilePermissions();

        // Returning true tells WebView that filePathCallback will be answered later, through the
        // dialog, cancelFileChooser or onActivityResult.
        return true;
    }

    /**
     * 申请权限
     */
    public void requestFilePermissions() {
        PermissionHelper helper = new PermissionHelper(webDelegate.getActivity());
        helper.setPermissionSuccessListener(permission -> showImagePickDialog());
        helper.setPermissionFailListener((permission, extra, rejectCount) -> cancelFileChooser());
        // Granted permissions lead to the pick dialog; a refusal answers the page with null.
        helper.requestPermissions("android.permission-group.CAMERA", "android.permission-group.STORAGE");
    }

    /**
     * 取消选取
     */
    public void cancelFileChooser() {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }

        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
    }

    /**
     * 图片选择对话框
     */
    public void showImagePickDialog() {
        ImagePickDialog imagePickDialog = new ImagePickDialog(webDelegate.getContext());
        imagePickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A non-zero code means an activity was launched and onActivityResult answers the
                // callback, so only a dismissal with no choice cancels it; for example, an album
                // click sets 100, and the dismissal keeps the callback and resets the code to 0.
                if (pendingRequestCode == 0) {
                    cancelFileChooser();
                    dialogInterface.dismiss();
                }

                pendingRequestCode = 0;
            }
        });

        imagePickDialog.showWithCancelOptions(false, true).setClickListener(new ImagePickDialog.ClickListener() {
            @Override
            public void onCameraClick() {
                openCamera();
            }

            @Override
            public void onAlbumClick() {
                openImagePicker();
            }
        });
    }

    /**
     * 打开应用相机
     */
    private void openCamera() {
        ARouter.getInstance().build("/camera/camera").navigation(webDelegate.getActivity(), 101);
        pendingRequestCode = 101;
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        FragmentActivity activity = webDelegate.getActivity();
        if (activity != null) {
            SingleImagePickerActivity.Companion.start(activity, 100);
        } else {
            // With no activity, the chooser is answered with null right away; setting 100 below
            // still stops the dismiss listener from cancelling a second time.
            cancelFileChooser();
        }
        pendingRequestCode = 100;
    }

    /**
     * The hosting screen must pass its activity results here; RESULT_CANCELED answers the page
     * with null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100://图片选择
                    try {
                        // handleImagePath sends the picker's path as a file URI and clears the
                        // callback; anything thrown, such as for a null path, is caught and only
                        // logged.
                        handleImagePath(SingleImagePickerActivity.Companion.getPathFromResult(data));
                        if (uploadMessageArray != null) {
                            Uri imgPath = data.getData();
                            uploadMessageArray.onReceiveValue(new Uri[]{imgPath});
                            uploadMessageArray = null;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    break;
                case 101://相机回调
                    if (uploadMessageArray != null) {
                        String filePath = data.getStringExtra("filePath");
                        this.cameraImageUri = Uri.fromFile(new File(filePath));
                        Uri[] results = new Uri[]{cameraImageUri};
                        uploadMessageArray.onReceiveValue(results);
                        uploadMessageArray = null;
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            cancelFileChooser();
        }
    }

    /**
     * Wraps the path as a one-element file URI array for the pending callback, then clears the
     * callback; it does nothing when no chooser is waiting.
     */
    public void handleImagePath(String filePath) {
        if (uploadMessageArray != null) {
            this.cameraImageUri = Uri.fromFile(new File(filePath));
            Uri[] results = new Uri[]{cameraImageUri};
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        }
    }
}
