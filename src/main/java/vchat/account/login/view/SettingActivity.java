package vchat.account.login.view;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.brinotia.deercommon.ui.FaceToolbar;

import vchat.account.R;
import vchat.account.login.contract.SettingContract;
import vchat.account.login.presenter.SettingPresenter;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.FMUtil;

/**
 * Settings, opened from the Me tab. Log out leaves the voice room first (SettingPresenter.clearCache)
 * and then logs out; five quick taps on the version row upload the logs (SettingPresenter.logout).
 */
public class SettingActivity extends ForegroundActivity<SettingPresenter> implements SettingContract.View {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Nullable
    @Override
    protected SettingPresenter createPresenter() {
        return new SettingPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        FaceToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.account_settings));
        toolbar.setLeftClickListener(v -> finish());
        findViewById(R.id.version).setOnClickListener(v -> presenter.logout());
        findViewById(R.id.log_out).setOnClickListener(v -> presenter.clearCache());
    }

    @Override
    public void onLogoutSuccess() {
        FMUtil.logout();
    }
}
