/*
 * Collects an avatar, a nickname and a gender for the current user and saves them through
 * PersonalFillPresenter. A draft of the form is kept as JSON in SPUtils under
 * "personal_fill_activity_user". initView restores the draft only when its telephone matches the
 * current user, and values already on the UserManager profile take precedence over it. An avatar
 * picked from the gallery (request 200) or the camera (300) goes through a square crop (400), and
 * the cropped file is uploaded at once. Pressing finish either saves the profile with the uploaded
 * path, or sets isWaitingUpload so that onAvatarUploaded saves it once the upload returns.
 */
package vchat.account.login.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.imageloader.FaceImageView;

import java.io.File;

import vchat.account.R;
import vchat.account.R2;
import vchat.account.login.contract.PersonalFillContract;
import vchat.account.login.presenter.PersonalFillPresenter;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.UploadImageResponse;
import vchat.common.helper.PermissionHelper;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.photoprocess.crop.view.CropImageBuilder;
import vchat.common.picker.SingleImagePickerActivity;
import vchat.common.util.CommonStringUtils;
import vchat.common.util.ImageLoaderUtil;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ToastUtils;
import vchat.common.widget.dialog.ImagePickDialog;

/**
 * 填写资料(填写头像、昵称、性别)Activity
 */
public class PersonalFillActivity extends ForegroundActivity<PersonalFillPresenter> implements PersonalFillContract.View {
    @BindView(R2.id.tv_next)
    TextView mTvNext;
    @BindView(R2.id.iv_avatar)
    FaceImageView mIvAvatar;
    @BindView(R2.id.et_nickname)
    EditText mEtNickname;
    @BindView(R2.id.rb_male)
    RadioButton mRbMale;
    @BindView(R2.id.rb_female)
    RadioButton mRbFemale;
    @BindView(R2.id.rg)
    RadioGroup mRg;
    @BindView(R2.id.bt_finish)
    TextView mBtFinish;
    @BindView(R2.id.progress_bar)
    ProgressBar mProgressBar;
    /**
     * Cropped avatar from request 400. Only its non-null state counts for progress and validation,
     * so an avatar shown from an existing profile URL does not satisfy either.
     */
    private File avatarFile;
    /**
     * Server path from the last successful upload; while it is empty, finish uploads avatarFile
     * before saving.
     */
    private String avatarPath = "";
    private String avatarUrl = "";
    /**
     * Limit passed to CommonStringUtils.truncate in afterTextChanged.
     */
    private int maxNicknameLength = 30;
    /**
     * True when the restored draft's telephone equals the current user's; only then may the
     * draft's nickname, avatar and sex prefill the form.
     */
    private boolean isSelfUser = false;
    private User userInfo;
    /**
     * Set by onTextChanged to start + count, the end of the inserted span: typing one character at
     * index 3 gives 4.
     */
    private int cursorPos; // 输入前点的位置
    private boolean isUpdatingText = false; // 是否正在更新文本，避免死循环和误用
    /**
     * Set by finish when no upload has completed yet. It makes onAvatarUploaded chain the profile
     * save, and it is cleared on upload success and on failure.
     */
    private boolean isWaitingUpload = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_fill;
    }

    /**
     * 头像上传成功回调
     */
    @Override
    public void onAvatarUploaded(UploadImageResponse uploadImageResponse) {
        this.avatarPath = uploadImageResponse.path;
        this.avatarUrl = uploadImageResponse.url;
        userInfo.avatar = avatarPath;
        if (isWaitingUpload) {
            // Gender is sent as 1 when male is checked and 2 otherwise; checkInputValid has
            // already ensured that one button is checked.
            presenter.updateUserProfile(mEtNickname.getText().toString().trim(), avatarPath, mRbMale.isChecked() ? 1 : 2, avatarUrl, "");
        }
        isWaitingUpload = false;
        updateProgress();
    }

    /**
     * 清除已上传的头像并提示上传失败
     */
    @Override
    public void onSaveFailed() {
        // Clearing avatarPath makes the next finish press upload again. avatarFile is kept, so the
        // input still passes validation. The draft is rewritten with an empty avatar.
        isWaitingUpload = false;
        avatarPath = "";
        avatarUrl = "";
        userInfo.avatar = "";
        SPUtils.getInstance().put("personal_fill_activity_user", GsonUtils.toJson(userInfo));
        ToastUtils.show(getString(R.string.upload_avatar_failed));
    }

    @Override
    public void onSaveSuccess() {
        finish();
    }

    protected boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * 检查用户输入的有效性
     */
    private boolean checkInputValid() {
        // Checks run in the order avatar, nickname, gender, and only the first missing field is
        // reported.
        if (avatarFile == null) {
            CommonToast.show(getString(R.string.please_fill_avatar));
            return false;
        }
        if (TextUtils.isEmpty(mEtNickname.getText().toString().trim())) {
            CommonToast.show(getString(R.string.please_fill_nickname));
            return false;
        }
        if (!mRbMale.isChecked() && !mRbFemale.isChecked()) {
            CommonToast.show(getString(R.string.please_fill_sex));
            return false;
        }
        return true;
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        //填写进度
        int currentNum = 0;
        // Each filled field adds one. Progress is currentNum * 100 / 3 in integer arithmetic, so
        // it shows 0, 33, 66 or 100.
        if (!TextUtils.isEmpty(mEtNickname.getText().toString().trim())) {
            currentNum++;
        }
        if (mRbMale.isChecked() || mRbFemale.isChecked()) {
            currentNum++;
        }
        if (avatarFile != null) {
            currentNum++;
        }
        // The animated setProgress overload exists only from API 24 (N).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mProgressBar.setProgress(currentNum * 100 / 3, true);
        } else {
            mProgressBar.setProgress(currentNum * 100 / 3);
        }
    }

    /**
     * 创建占位的drawable
     */
    private Drawable createPlaceholderDrawable() {
        return new ColorDrawable(ContextCompat.getColor(this, R.color.common_gray_f5));
    }

    /**
     * 从相册选择图片
     */
    private void pickImageFromGallery() {
        // The result arrives in onActivityResult under request code 200.
        SingleImagePickerActivity.Companion.start(this, 200);
    }

    /**
     * 更新跳过按钮的显示与隐藏
     */
    private void updateNextButtonVisibility() {
        ConfigInfo.LoginConfig loginConfig = ConfigManager.getInstance().getConfigInfo().login;
        // The skip button shows only when a login config exists and its isSkip is true.
        boolean isSkip = loginConfig != null && loginConfig.isSkip;
        mTvNext.setVisibility(isSkip ? View.VISIBLE : View.GONE);
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // The camera route answers with request code 300 and returns the photo path in the
        // "filePath" extra.
        ARouter.getInstance().build("/camera/camera").navigation(this, 300);
    }

    @Override
    protected PersonalFillPresenter createPresenter() {
        return new PersonalFillPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        BarUtils.setStatusBarLightMode(this, false);
        userInfo = GsonUtils.fromJson(SPUtils.getInstance().getString("personal_fill_activity_user"), User.class);
        // Falls back to an empty draft when nothing could be parsed from the stored JSON.
        if (userInfo == null) {
            userInfo = new User();
        }
        if (TextUtils.equals(UserManager.getInstance().getUserInfo().telephone, userInfo.telephone)) {
            isSelfUser = true;
        } else {
            // A draft saved by another account is re-keyed to the current telephone, and its
            // fields are not used for prefill.
            userInfo.telephone = UserManager.getInstance().getUserInfo().telephone;
        }
        //昵称
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().nickname)) {
            // The TextWatcher is attached only further down, so prefilling the nickname here does
            // not rewrite the draft. The cursor is placed after the last character.
            mEtNickname.setText(UserManager.getInstance().getUserInfo().nickname);
            mEtNickname.setSelection(UserManager.getInstance().getUserInfo().nickname.length());
        } else if (isSelfUser) {
            mEtNickname.setText(userInfo.nickname);
            mEtNickname.setSelection(userInfo.nickname.length());
        }
        //头像
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().avatar)) {
            // The image loads circle-cropped; a gray placeholder shows while loading, and the
            // upload icon shows on error.
            mIvAvatar.placeholder(createPlaceholderDrawable())
                    .error(R.drawable.icon_upload_avatar)
                    .circleCrop()
                    .load(UserManager.getInstance().getUserInfo().avatar);
        } else if (isSelfUser && !TextUtils.isEmpty(userInfo.avatar)) {
            mIvAvatar.placeholder(createPlaceholderDrawable())
                    .error(R.drawable.icon_upload_avatar)
                    .circleCrop()
                    .load(userInfo.avatar);
        }
        //性别
        if (UserManager.getInstance().getUserInfo().sex == 0) {
            // A profile sex of 0 means unset, so the draft's 1 or 2 is used. The gender listener
            // is attached later, so these setChecked calls do not write the draft. A non-zero
            // profile value other than 1 checks female.
            if (isSelfUser) {
                if (userInfo.sex == 1) {
                    mRbMale.setChecked(true);
                } else if (userInfo.sex == 2) {
                    mRbFemale.setChecked(true);
                }
            }
        } else {
            if (UserManager.getInstance().getUserInfo().sex == 1) {
                mRbMale.setChecked(true);
            } else {
                mRbFemale.setChecked(true);
            }
        }
        mEtNickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        mEtNickname.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skipped during the programmatic setText in afterTextChanged, so the cursor
                // recorded from the user's own edit is kept.
                if (!isUpdatingText) {
                    cursorPos = start + count;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mEtNickname.setText below fires this watcher again. On that nested pass the text
                // is already truncated, so it is not set a second time and no loop results.
                isUpdatingText = true;
                String newText = CommonStringUtils.truncate(s.toString(),
                        maxNicknameLength);
                if (!TextUtils.equals(s.toString(), newText)) {
                    mEtNickname.setText(newText);
                }
                // Keeps the selection inside the text: if cursorPos is 35 and newText has 30
                // characters, the cursor goes to 30.
                if (cursorPos > newText.length()) {
                    cursorPos = newText.length();
                }
                mEtNickname.setSelection(cursorPos);
                isUpdatingText = false;
                userInfo.nickname = s.toString();
                updateProgress();
                // The draft is written to SPUtils on every edit, so reopening the screen restores
                // the nickname.
                SPUtils.getInstance().put("personal_fill_activity_user", GsonUtils.toJson(userInfo));
            }
        });
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Sex is stored as 1 for male, 2 for female and 0 when neither button is checked.
                userInfo.sex = mRbMale.isChecked() ? 1 : (mRbFemale.isChecked() ? 2 : 0);
                SPUtils.getInstance().put("personal_fill_activity_user", GsonUtils.toJson(userInfo));
                updateProgress();
            }
        });
        updateNextButtonVisibility();
        updateProgress();
        // Sets show_conversation_banner in the SPUtils file named after the current userId.
        SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId))
                .put("show_conversation_banner", true);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results skip the crop and upload chain, but progress is still
        // refreshed below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    // The gallery and camera results both start the same cropper at aspect ratio
                    // 1.0, which reports back under request code 400.
                    CropImageBuilder builder = CropImageBuilder.create(this);
                    builder.setResourcePath(SingleImagePickerActivity.Companion.getPathFromResult(data));
                    builder.setRequestCode(400);
                    builder.setAspectRatio(1.0f);
                    builder.build().start();
                    break;
                case 300: // 拍照回调后跳转裁切
                    CropImageBuilder builder1 = CropImageBuilder.create(PersonalFillActivity.this);
                    builder1.setResourcePath(data.getStringExtra("filePath"));
                    builder1.setRequestCode(400);
                    builder1.setAspectRatio(1.0f);
                    builder1.build().start();
                    break;
                case 400: {
                    // The crop returns its output path in "cropimage_savepath". avatarFile is
                    // assigned before the existence check, so progress counts it even when the
                    // upload below is not started.
                    avatarFile = new File(data.getStringExtra("cropimage_savepath"));
                    ImageLoaderUtil.getInstance().loadWithPlaceholder("file://" + data.getStringExtra("cropimage_savepath"), mIvAvatar, null);
                    if (FileUtils.isFileExists(avatarFile)) {
                        // The upload starts right away. Usually this means finish later finds
                        // avatarPath already set and can save without waiting.
                        presenter.uploadAvatar(avatarFile);
                    }
                }
                default:
                    break;
            }
        }
        updateProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Drops every pending callback and message on the decor view's handler before the activity
        // is torn down.
        getWindow().getDecorView().getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @OnClick({R2.id.tv_next, R2.id.iv_avatar, R2.id.bt_finish})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tv_next) {
            // Skipping records the current telephone as skipedUser in the login config, persists
            // the config, opens the home route and closes this screen.
            ConfigManager.getInstance().getConfigInfo().login.skipedUser = UserManager.getInstance().getUserInfo().telephone;
            ConfigManager.getInstance().saveConfigInfo();
            ARouter.getInstance().build("/app/home").navigation();
            finish();
        } else if (view.getId() == R.id.iv_avatar) {
            // Each dialog choice runs only after its permissions are granted: the album needs
            // storage, the camera needs camera and storage.
            new ImagePickDialog(this).showWithCancelOptions(true, true)
                    .setClickListener(new ImagePickDialog.ClickListener() {
                        @Override
                        public void onAlbumClick() {
                            PermissionHelper helper = new PermissionHelper(PersonalFillActivity.this);
                            helper.setPermissionSuccessListener(s -> pickImageFromGallery());
                            helper.requestPermissions("android.permission-group.STORAGE");
                        }

                        @Override
                        public void onCameraClick() {
                            PermissionHelper helper = new PermissionHelper(PersonalFillActivity.this);
                            helper.setPermissionSuccessListener(s -> openCamera());
                            helper.requestPermissions("android.permission-group.CAMERA", "android.permission-group.STORAGE");
                        }
                    });
        } else if (view.getId() == R.id.bt_finish) {
            if (!checkInputValid()) {
                return;
            }
            //如果没传头像的话，先上传头像，再请求修改用户资料
            if (!TextUtils.isEmpty(avatarPath)) {
                // When an upload has already completed, the profile is saved at once; otherwise
                // the upload is started and onAvatarUploaded finishes the save.
                presenter.updateUserProfile(mEtNickname.getText().toString().trim(), avatarPath, mRbMale.isChecked() ? 1 : 2, avatarUrl, "");
            } else {
                isWaitingUpload = true;
                presenter.uploadAvatar(avatarFile);
            }
        }
    }

    /**
     * Draft form state serialized with Gson: sex is 0 (unset), 1 (male) or 2 (female), and a fresh
     * draft starts with an empty nickname and avatar.
     */
    private class User {

        String telephone;
        String nickname = "";
        int sex = 0;
        String avatar = "";
    }
}
