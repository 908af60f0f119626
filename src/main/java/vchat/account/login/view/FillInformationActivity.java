/*
 * Collects a nickname and an optional avatar for a new profile, then hands them to the presenter
 * to save. An avatar comes from the gallery (request 200) or the camera (300). Either image goes
 * through a square crop (400), and the cropped file is uploaded by the presenter. The upload
 * result returns through onAvatarUploaded, which stores the returned path and url in the shared
 * Information object. Next stays disabled until the trimmed nickname is non-empty; pressing it
 * writes the nickname into that same object and calls updateUserInfo. A CloseLoginEvent finishes
 * the screen, so the event-bus registration in initView is paired with the unregister in
 * onDestroy.
 */
package vchat.account.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.brinotia.deercommon.ui.FaceToolbar;
import com.brinotia.deercommon.utils.StatusBarUtil;
import com.kevin.core.imageloader.FaceImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.account.R;
import vchat.account.R2;
import vchat.account.login.bean.Information;
import vchat.account.login.contract.PersonalFillContract;
import vchat.account.login.presenter.PersonalFillPresenter;
import vchat.common.entity.response.UploadImageResponse;
import vchat.common.event.CloseLoginEvent;
import vchat.common.helper.PermissionHelper;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.photoprocess.crop.view.CropImageBuilder;
import vchat.common.picker.SingleImagePickerActivity;
import vchat.common.util.ImageLoaderUtil;
import vchat.common.util.SoftKeyboardStateHelper;
import vchat.common.widget.ToastUtils;
import vchat.common.widget.dialog.ImagePickDialog;

@Route(path = "/personal/personal/fill")
public class FillInformationActivity extends ForegroundActivity<PersonalFillPresenter>
        implements PersonalFillContract.View {

    @BindView(R2.id.toolbar) FaceToolbar toolbar;
    @BindView(R2.id.avatar) FaceImageView avatar;
    @BindView(R2.id.next) TextView next;
    @BindView(R2.id.name) EditText mEtNickname;
    @BindView(R2.id.iv_camera_mask)
    AppCompatImageView iv_camera_mask;
    @BindView(R2.id.iv_clear)
    AppCompatImageView iv_clear;
    @BindView(R2.id.edittext_layout) ConstraintLayout mEditTextLayout;

    /**
     * Hold the path and url from the last successful avatar upload; both are reset to empty
     * strings when saving fails.
     */
    private String avatarPath = "";
    private String avatarUrl = "";
    /**
     * Set from the crop result and passed to uploadAvatar only when the file exists on disk.
     */
    private File avatarFile;

    /**
     * Created in initView and filled step by step before Next sends it: level from user info,
     * avatarUrl from the crop path, accessToken and mobile from the upload result, email from the
     * nickname.
     */
    private Information information;

    private SoftKeyboardStateHelper keyboardHelper;

    /**
     * 键盘的显示隐藏监听
     */
    private void setupKeyboardListener() {
        // Created lazily and only once, so calling this again does not add a second listener.
        if (keyboardHelper == null) {
            keyboardHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
            keyboardHelper.addListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                @Override
                public void onKeyboardShown(int keyboardSize) {
                    // Keyboard changes are ignored once the activity is finishing.
                    if (isFinishing()) {
                        return;
                    }
                    // Focus and cursor are given only while the keyboard is up and cleared again
                    // on hide, so the field shows no cursor when idle.
                    mEtNickname.requestFocus();
                    mEtNickname.setFocusableInTouchMode(true);
                    mEtNickname.setFocusable(true);
                    mEtNickname.setCursorVisible(true);
                }

                @Override
                public void onKeyboardHidden() {
                    if (isFinishing()) {
                        return;
                    }
                    mEtNickname.clearFocus();
                    mEtNickname.setCursorVisible(false);
                }
            });
        }
    }

    /**
     * Both the clear icon and Next depend on the trimmed nickname. For example, "  " trims to
     * empty, which hides the icon and disables Next, while "Al " shows and enables both.
     * onAvatarUploaded also calls this, but the avatar has no effect on the outcome.
     */
    private void updateButtonState() {
        if (TextUtils.isEmpty(mEtNickname.getText().toString().trim())) {
            iv_clear.setVisibility(View.GONE);
        } else {
            iv_clear.setVisibility(View.VISIBLE);
        }
        boolean isEnable = !TextUtils.isEmpty(mEtNickname.getText().toString().trim());
        next.setEnabled(isEnable);
    }

    private void pickImageFromGallery() {
        // 200 is the request code that onActivityResult matches for a gallery pick.
        SingleImagePickerActivity.Companion.start(this, 200);
    }

    private void openCamera() {
        // The camera screen is opened by route; its result comes back with request code 300 and a
        // "filePath" extra.
        ARouter.getInstance()
                .build("/camera/camera")
                .navigation(this, 300);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fill_information;
    }

    @Override
    protected int getStatusBarColor() {
        // Lets content draw under a transparent status bar, then pushes the content view down by
        // the status bar height so the toolbar is not covered.
        StatusBarUtil.setTransparent(this);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
        return R.color.common_transparent;
    }

    @Override
    protected @Nullable
    PersonalFillPresenter createPresenter() {
        return new PersonalFillPresenter();
    }

    @Override
    public void onSaveFailed() {
        // Clears the stored upload result in both the fields and the Information copies, so a
        // later Next sends empty strings for them; information.avatarUrl still holds the local
        // crop path.
        avatarPath = "";
        avatarUrl = "";
        information.accessToken = "";
        information.mobile = "";
        ToastUtils.show(getString(R.string.upload_avatar_failed));
    }

    @Override
    public void onSaveSuccess() {

    }

    /**
     * Called on the main thread whenever a CloseLoginEvent is posted; FillSignatureActivity reacts
     * to the same event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(CloseLoginEvent event) {
        finish();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // INVISIBLE rather than GONE keeps the toolbar's layout unchanged while hiding the back
        // arrow.
        toolbar.getLeftImage().setVisibility(View.INVISIBLE);
        information = new Information();
        information.age = 0;
        // nation is copied into information.level only when it is nonzero; zero leaves
        // Information's own default in place.
        final int preSelectedGender = UserManager.getInstance().getUserInfo().nation;
        if (preSelectedGender != 0) {
            information.level = preSelectedGender;
        }

        mEtNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every text change so Next and the clear icon follow the current
                // text.
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Paired with the unregister in onDestroy; without it, CloseLoginEvent would not close
        // this screen.
        EventBus.getDefault().register(this);
        setupKeyboardListener();

        // Tapping anywhere in the field's container focuses the nickname and opens the keyboard,
        // which then triggers onKeyboardShown.
        mEditTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtNickname.requestFocus();
                KeyboardUtils.showSoftInput(mEtNickname);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // image picked from the gallery
                case 200:
                    // Both image sources go through the cropper with aspect ratio 1.0 (square) and
                    // request code 400, so the cropped file arrives in the third case.
                    String filePath = SingleImagePickerActivity.Companion.getPathFromResult(data);
                    CropImageBuilder builder = CropImageBuilder.create(this);
                    builder.setResourcePath(filePath);
                    builder.setRequestCode(400);
                    builder.setAspectRatio(1.0f);
                    builder.build().start();
                    break;

                // photo taken with the camera
                case 300:
                    builder = CropImageBuilder.create(this);
                    builder.setResourcePath(data.getStringExtra("filePath"));
                    builder.setRequestCode(400);
                    builder.setAspectRatio(1.0f);
                    builder.build().start();
                    break;

                // cropped avatar
                case 400:
                    String path = data.getStringExtra("cropimage_savepath");
                    information.avatarUrl = path;
                    avatarFile = new File(path);
                    ImageLoaderUtil.getInstance().loadWithPlaceholder("file://" + path, avatar, null);
                    iv_camera_mask.setVisibility(View.VISIBLE);
                    // The upload starts only if the cropped file is on disk; otherwise the preview
                    // shows but onAvatarUploaded is never called.
                    if (FileUtils.isFileExists(avatarFile)) {
                        presenter.uploadAvatar(avatarFile);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view consumes hides the keyboard on ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideSoftInput(this);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onAvatarUploaded(UploadImageResponse uploadImageResponse) {
        // The server path and url go into information.accessToken and information.mobile, which
        // Next then sends along with the nickname.
        avatarPath = uploadImageResponse.path;
        avatarUrl = uploadImageResponse.url;
        information.accessToken = avatarPath;
        information.mobile = avatarUrl;
        updateButtonState();
    }

    @OnClick({R2.id.avatar, R2.id.next})
    public void onViewClicked(View view) {
        int id = view.getId();
        // The avatar opens a dialog offering album or camera; each action runs only after the
        // permission helper reports success.
        if (id == R.id.avatar) {
            new ImagePickDialog(this)
                    .showWithCancelOptions(true, true)
                    .setClickListener(new ImagePickDialog.ClickListener() {
                        @Override
                        public void onAlbumClick() {
                            PermissionHelper helper = new PermissionHelper(FillInformationActivity.this);
                            helper.setPermissionSuccessListener(granted -> pickImageFromGallery());
                            helper.requestPermissions("android.permission-group.STORAGE");
                        }

                        @Override
                        public void onCameraClick() {
                            PermissionHelper helper = new PermissionHelper(FillInformationActivity.this);
                            helper.setPermissionSuccessListener(granted -> openCamera());
                            // The camera needs both the camera and storage groups, while the album
                            // needs storage alone.
                            helper.requestPermissions("android.permission-group.CAMERA", "android.permission-group.STORAGE");
                        }
                    });
        } else if (id == R.id.next) {
            // The nickname is trimmed before saving, matching the check that enabled Next.
            information.email = mEtNickname.getText().toString().trim();
            presenter.updateUserInfo(information);
        }
    }
}
