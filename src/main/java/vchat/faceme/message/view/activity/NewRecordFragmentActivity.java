/*
 * Hosts a NewRecordFragment in R.id.container_fragment and closes itself when media is sent or a
 * child activity returns RESULT_OK. initView registers with EventBus and onDestroy unregisters, so
 * the SendImagesEvent subscription lasts for the activity's whole life. The fragment's arguments
 * come from the launching intent's extras.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.BarUtils;
import com.brinotia.deercommon.base.BaseActivity;
import com.brinotia.deercommon.basemvp.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.event.SendImagesEvent;
import vchat.faceme.message.R;
import vchat.faceme.message.view.fragment.NewRecordFragment;

@Route(path = "/message/new_record_fragment")
public class NewRecordFragmentActivity extends BaseActivity {
    /**
     * Read from the is_from_main extra in initView; finish uses it to pick the exit animation.
     */
    private boolean isFromMain = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_record_fragment_new;
    }

    @Override
    @Nullable
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the bottom-out transition replaces the default one, but only
        // for screens opened with is_from_main set to true.
        if (this.isFromMain) {
            overridePendingTransition(R.anim.anim_bottom_slient, R.anim.anim_bottom_out);
        }
    }

    @Override
    protected void initView(Bundle bundle) {
        EventBus.getDefault().register(this);
        BarUtils.setStatusBarColor(this, 0);
        BarUtils.setStatusBarLightMode(this, false);
        BarUtils.subtractMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
        this.isFromMain = getIntent().getBooleanExtra("is_from_main", false);
        // After a recreation, such as a rotation, the fragment manager has already restored the
        // fragment, so adding another would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.container_fragment) != null) {
            return;
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // Missing extras fall back to from 3, first_start false and only_record false;
        // conversation_username is null when absent.
        NewRecordFragment fragment = NewRecordFragment.newInstance(getIntent().getStringExtra("conversation_username"), getIntent().getIntExtra("from", 3), getIntent().getBooleanExtra("first_start", false), getIntent().getBooleanExtra("only_record", false));
        beginTransaction.add(R.id.container_fragment, fragment);
        beginTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes the child's result intent on to this activity's caller and closes, so the result
        // flows through this host unchanged.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendMediasMessage(SendImagesEvent sendImagesEvent) {
        // Any SendImagesEvent closes the screen, whatever its content; it is delivered on the main
        // thread.
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
