/*
 * Hosts a RecordFragment in R.id.container_fragment and closes itself when a SendImagesEvent
 * arrives. initView registers with EventBus and onDestroy unregisters, so the subscription lasts
 * as long as the activity. The fragment is built from the launching intent's extras.
 */
package vchat.faceme.message.view.activity;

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
import vchat.faceme.message.view.fragment.RecordFragment;

@Route(path = "/message/record_fragment")
public class RecordFragmentActivity extends BaseActivity {
    /**
     * Set from the is_from_main extra; finish reads it to choose the exit animation.
     */
    private boolean isFromMain = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_record_fragment;
    }

    @Override
    @Nullable
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // The bottom-out animation is applied after super.finish, and only when launched from
        // main.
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
        // A fragment restored after recreation is already in the container, so adding it again
        // would duplicate it.
        if (getSupportFragmentManager().findFragmentById(R.id.container_fragment) != null) {
            return;
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // The extras default to from 3 and first_start false; conversation_username is null when
        // absent.
        RecordFragment fragment = RecordFragment.newInstance(getIntent().getStringExtra("conversation_username"), getIntent().getIntExtra("from", 3), getIntent().getBooleanExtra("first_start", false));
        beginTransaction.add(R.id.container_fragment, fragment);
        beginTransaction.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendMediasMessage(SendImagesEvent sendImagesEvent) {
        // Any SendImagesEvent closes the screen, delivered on the main thread.
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
