/*
 * Hosts a single MeRecordFragment full screen under a transparent status bar. The fragment is
 * built from the intent extras from, first_start, me_txt and me_is_from_find. The activity also
 * forwards every activity result to all fragments in its fragment manager, and it has no presenter
 * of its own.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.BarUtils;
import com.brinotia.deercommon.base.BaseActivity;
import com.brinotia.deercommon.basemvp.BasePresenter;

import java.util.List;

import vchat.faceme.message.view.fragment.MeRecordFragment;
import vchat.video.R;

@Route(path = "/message/record_me_fragment")
public class MeRecordActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_record_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // 所有内容全屏显示
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        BarUtils.setStatusBarLightMode(this, false);
        // Removes a top margin equal to the status bar height from the content view, so the
        // content draws under the transparent bar.
        BarUtils.subtractMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));

        // If the container already holds a fragment, as after the activity is recreated, no second
        // fragment is added.
        if (getSupportFragmentManager().findFragmentById(R.id.container_fragment) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // from defaults to 3 when the extra is absent, the boolean flags default to false, and
        // me_txt may be null.
        int from = getIntent().getIntExtra("from", 3);
        boolean isFirst = getIntent().getBooleanExtra("first_start", false);
        boolean isFromFind = getIntent().getBooleanExtra("me_is_from_find", false);
        MeRecordFragment meRecordFragment = MeRecordFragment.newInstance(from, isFirst, getIntent().getStringExtra("me_txt"), isFromFind);

        transaction.add(R.id.container_fragment, meRecordFragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment currently in this manager receives the same request code, result code and
        // data, whichever fragment started the request.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
