/*
 * Gift picker for the user given in the "user_base" extra. onCreate adds a GiftFragment carrying
 * that user, requests the user's charge info and registers on EventBus. VIP-change and reward
 * events reload that charge info. Each loaded ChargeInfo is stored and rebroadcast as an
 * UpdateChargeInfoEvent keyed by the user's ry id. sendGift, the ISendGift callback, checks that
 * the gift image is cached and the diamond balance suffices. It then opens the private
 * conversation with the gift flagged for auto-send, or launches AdDialogActivity. Tapping the
 * empty area closes the screen.
 */
package vchat.faceme.message.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.BuildTypeUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.ad.AdDialogActivity;
import vchat.common.constant.Values;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.event.GetRewardEvent;
import vchat.common.event.UpdateChargeInfoEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.MessageDiamondManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.contract.GiftContract;
import vchat.faceme.message.presenter.GiftsPresenter;
import vchat.faceme.message.view.fragment.GiftFragment;
import vchat.faceme.message.view.iv.ISendGift;

@Route(path = "/message/gift")
public class GiftActivity extends ForegroundActivity<GiftsPresenter> implements GiftContract.View, ISendGift {

    UserBase userBase;
    /**
     * Latest charge info from showChargeInfo; null until the first load returns.
     */
    ChargeInfo chargeInfo;
    Fragment giftFragment;
    View emptyLayout;

    /**
     * Uses reflection to set the private mActivityInfo.screenOrientation of Activity to
     * UNSPECIFIED; returns false if any reflective step throws.
     */
    private boolean unlockScreenOrientation() {
        boolean result = false;
        try {
            Field mActivityInfo = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfo.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) mActivityInfo.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            mActivityInfo.setAccessible(false);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the Window styleable attributes through the internal R class and asks
     * ActivityInfo.isTranslucentOrFloating about them. Any failure yields false, and the
     * TypedArray is recycled in finally either way.
     */
    private boolean isTranslucent() {
        boolean result = false;
        TypedArray ta = null;
        try {
            Class<?> styleableRClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableRClass.getField("Window");
            int[] windowStyleable = (int[]) windowField.get(null);
            ta = obtainStyledAttributes(windowStyleable);

            Method isTranslucentOrFloatingMethod = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloatingMethod.setAccessible(true);
            result = (boolean) isTranslucentOrFloatingMethod.invoke(null, ta);
            isTranslucentOrFloatingMethod.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }

        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VipChange(VipChangeEvent vipChangeEvent) {
        if (userBase != null) {
            presenter.loadChargeInfo(userBase.getUserId());
        }
    }

    @Override
    public void showChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;

        UpdateChargeInfoEvent event = new UpdateChargeInfoEvent();
        // The user's ry id is sent as the charge order id so listeners can match the info to this
        // user.
        event.setChargeOrderId(userBase.getRyId());
        event.setChargeInfo(chargeInfo);
        EventBus.getDefault().post(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the override applies to this closing transition.
        overridePendingTransition(0, -1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRewardEvent(GetRewardEvent event) {
        if (userBase != null) {
            presenter.loadChargeInfo(userBase.getUserId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Android 8.0 a translucent or floating activity that requests a fixed orientation
        // throws in onCreate. The orientation is therefore cleared before super.onCreate, and only
        // on that API level.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            if (isTranslucent()) {
                unlockScreenOrientation();
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gits);

        emptyLayout = findViewById(R.id.empty_layout);
        // May be null; the fragment is still created with a null argument, and only non-release
        // builds show the toast below.
        userBase = getIntent().getParcelableExtra("user_base");

        giftFragment = new GiftFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_base", userBase);
        giftFragment.setArguments(bundle);

        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        if (giftFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, giftFragment);
            transaction.commit();
        }

        /**
         * 当进入礼物页面时去加载用户的钻石余额
         */
        if (userBase != null) {
            presenter.loadChargeInfo(userBase.getUserId());
        }

        if (!BuildTypeUtil.isRelease() && userBase == null)
            CommonToast.show("没有传用户信息userbase进来");

        // Registered last in onCreate and unregistered in onDestroy; both subscribers run on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    protected GiftsPresenter createPresenter() {
        return new GiftsPresenter();
    }

    @Override
    public void sendGift(String targetId, GiftBean bean) {
        if (userBase == null && chargeInfo == null) return;

        // Only a target matching the user this screen was opened for goes on; any other target is
        // ignored.
        if (!TextUtils.isEmpty(targetId) && userBase.getRyId().equals(targetId)) {
            // Nothing happens until the gift image is in the image cache.
            if (FaceImageView.getCachedFile(bean.getGiftUrl()) == null)
                return;
            // With enough diamonds the result is set and the screen closes before navigating, so
            // the conversation screen opens in its place with the gift and need_auto_send_gift
            // set.
            if (MessageDiamondManager.hasEnoughDiamond(this, bean.getGiftPrice(), chargeInfo)) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                postcard.withString("targetId", userBase.getRyId());
                postcard.withInt("type", Values.CONVERSATION_TYPE_PRIVATE);
                postcard.withBoolean("need_auto_send_gift", true);
                postcard.withParcelable("key_gift", bean);
                postcard.navigation();

            } else {
                // Too few diamonds: the ad dialog is opened and this screen closes.
                AdDialogActivity.launch(this);
                finish();
            }
        }
    }
}
