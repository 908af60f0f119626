package vchat.account.login.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brinotia.deercommon.ui.FaceToolbar;
import com.kevin.core.imageloader.FaceImageView;

import vchat.account.R;
import vchat.account.login.bean.Information;
import vchat.account.login.contract.PersonalFillContract;
import vchat.account.login.presenter.PersonalFillPresenter;
import vchat.common.entity.response.UploadImageResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.ToastUtils;

/**
 * My profile, opened from the Me tab: avatar, nickname, ID and about text of the signed-in user.
 * The nickname (EditTextDialog) and the about text (EditProfileDialog) are edited in a bottom
 * dialog and saved through PersonalFillPresenter.updateUserInfo, which sends every field of the
 * profile again (Information's fields as that presenter reads them).
 */
public class MyProfileActivity extends ForegroundActivity<PersonalFillPresenter> implements PersonalFillContract.View {

    private FaceImageView avatar;
    private TextView nickname;
    private TextView nickId;
    private TextView signature;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_profile;
    }

    @Nullable
    @Override
    protected PersonalFillPresenter createPresenter() {
        return new PersonalFillPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        FaceToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.account_my_profile));
        toolbar.setLeftClickListener(v -> finish());
        avatar = findViewById(R.id.avatar);
        nickname = findViewById(R.id.nickname);
        nickId = findViewById(R.id.nick_id);
        signature = findViewById(R.id.signature);

        findViewById(R.id.nickname_layout).setOnClickListener(v -> {
            EditTextDialog dialog = new EditTextDialog(this).showWithOptions(true, true);
            dialog.setInputText(UserManager.getInstance().getUserInfo().nickname);
            dialog.setDoneClickListener(done -> {
                Information information = currentInformation();
                information.email = dialog.getInputText().trim();
                dialog.dismiss();
                presenter.updateUserInfo(information);
            });
        });
        findViewById(R.id.signature_layout).setOnClickListener(v -> {
            EditProfileDialog dialog = new EditProfileDialog(this).showWithOptions(true, true);
            dialog.setInputText(TextUtils.isEmpty(UserManager.getInstance().getUserInfo().profile)
                    ? "" : UserManager.getInstance().getUserInfo().profile);
            dialog.setDoneClickListener(done -> {
                Information information = currentInformation();
                information.region = dialog.getInputText();
                dialog.dismiss();
                presenter.updateUserInfo(information);
            });
        });
        showUser();
    }

    /**
     * The saved profile in the fields updateUserInfo sends: email the nickname, gender the sex,
     * nickname the birthday, region the about text, level the nation.
     */
    private Information currentInformation() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        Information information = new Information();
        information.email = user.nickname;
        information.gender = user.sex;
        information.nickname = user.birthday;
        information.region = user.profile;
        information.level = user.nation;
        return information;
    }

    private void showUser() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(user.getThumbnailAvatar())) {
            avatar.load(user.getThumbnailAvatar());
        }
        nickname.setText(user.nickname);
        nickId.setText(user.nickId);
        signature.setText(user.profile);
    }

    @Override
    public void onAvatarUploaded(UploadImageResponse resp) {

    }

    /**
     * PersonalFillPresenter calls this when an avatar upload fails.
     */
    @Override
    public void onSaveFailed() {
        ToastUtils.show(getString(R.string.upload_avatar_failed));
    }

    /**
     * PersonalFillPresenter calls this once the profile is saved (and the home screen is opened).
     */
    @Override
    public void onSaveSuccess() {
        showUser();
    }
}
