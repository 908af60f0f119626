/*
 * Last registration step: the user picks a birthday on a TimerPicker wheel placed in the birthday
 * container, and the Information passed in the "information" extra is completed and sent through
 * PersonalFillPresenter. A date less than 16 years ago is rejected with a toast. Otherwise the
 * formatted date goes into info.nickname. If info.accessToken is empty, the local file in
 * info.avatarUrl is uploaded first, and onAvatarUploaded stores the returned path and then calls
 * updateUserInfo; if it is set, updateUserInfo is called directly. The screen listens for
 * CloseLoginEvent from the end of initView until onDestroy.
 */
package vchat.account.login.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.brinotia.deercommon.ui.FaceToolbar;
import com.brinotia.deercommon.utils.StatusBarUtil;
import com.kevin.core.utils.DateUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jaaksi.pickerview.picker.BasePicker;
import org.jaaksi.pickerview.picker.OptionPicker;
import org.jaaksi.pickerview.widget.DefaultCenterDecoration;
import org.jaaksi.pickerview.widget.PickerView;

import vchat.account.R;
import vchat.account.R2;
import vchat.account.login.bean.Information;
import vchat.account.login.contract.PersonalFillContract;
import vchat.account.login.presenter.PersonalFillPresenter;
import vchat.common.entity.response.UploadImageResponse;
import vchat.common.event.CloseLoginEvent;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.TimerPicker;
import vchat.common.widget.ToastUtils;

/**
 * 填写年龄界面
 */
public class SelectBirthdayActivity extends ForegroundActivity<PersonalFillPresenter> implements PersonalFillContract.View, OptionPicker.OnOptionSelectListener {

    /**
     * Not view-bound; built in initView and shown again by the next button.
     */
    TimerPicker timePicker;
    @BindView(R2.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R2.id.toolbar)
    FaceToolbar toolbar;
    @BindView(R2.id.birthday)
    ContainerView birthday;
    @BindView(R2.id.next)
    TextView next;
    private Information info;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_birthday;
    }

    @Override
    protected int getStatusBarColorRes() {
        // Makes the status bar transparent and pushes the content down by the status bar height,
        // then returns a transparent color.
        StatusBarUtil.setTransparent(this);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));

        return R.color.common_transparent;
    }

    /**
     * 关闭注册流程
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(CloseLoginEvent booleanMessageEvent) {
        finish();
    }

    @Override
    public void onAvatarUploaded(UploadImageResponse uploadImageResponse) {
        // The uploaded path is stored in info.accessToken, and the URL is saved on the UserManager
        // profile and persisted before updateUserInfo is sent.
        info.accessToken = uploadImageResponse.path;
        UserManager.getInstance().getUserInfo().avatar = uploadImageResponse.url;
        UserManager.getInstance().saveUserInfo();
        presenter.updateUserInfo(info);
    }

    /**
     * Neither save success nor save failure acts here; the screen closes through the toolbar or
     * through CloseLoginEvent.
     */
    @Override
    public void onSaveSuccess() {

    }

    @Override
    public void onSaveFailed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the next-button click handler to this activity.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of initView.
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R2.id.next)
    public void onViewClicked() {
        // Without a network connection the picker is not reopened and a toast is shown instead.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(R.string.network_error);
            return;
        }
        timePicker.show();
    }

    @Nullable
    @Override
    protected PersonalFillPresenter createPresenter() {
        return new PersonalFillPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        toolbar.setLeftClickListener((v) -> {
            finish();
        });
        // Information from the previous step; the picker callback and onAvatarUploaded fill in and
        // send its fields.
        info = (Information) getIntent().getSerializableExtra("information");
        // Fixed at 100 because this is the last step of the flow.
        progressBar.setProgress(100);

        TimerPicker.Builder builder = new TimerPicker.Builder(this,
                7, new TimerPicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(TimerPicker picker, Date date) {
                String birthday = DateUtil.formatDate(date, DateUtil.dateFormat);
                Log.v("lmorgan", "birthday: " + birthday);
                // Rejected until the 16th birthday, counted in calendar years so leap days count.
                Calendar sixteenth = Calendar.getInstance();
                sixteenth.setTime(date);
                // Example: a date chosen 15 years and 11 months ago plus 16 years lands one month
                // in the future, so it is rejected.
                sixteenth.add(Calendar.YEAR, 16);
                if (sixteenth.getTimeInMillis() > System.currentTimeMillis()) {
                    ToastUtils.show(getString(R.string.only_over_16_years_old_can_use_this_app));
                } else {
                    // The formatted birthday is carried in info.nickname.
                    info.nickname = birthday;
                    Log.v("lmorgan", "information: name:" + info.email
                            + "\r\nsex:" + info.gender
                            + "\r\navatar:" + info.accessToken
                            + "\r\nbirthday:" + info.nickname
                            + "\r\nsignature" + info.region
                            + "\r\n");
                    //把Information交给presenter处理任务
                    if (TextUtils.isEmpty(info.accessToken)) {
                        // When neither accessToken nor avatarUrl is set, nothing is sent to the
                        // presenter.
                        if (!TextUtils.isEmpty(info.avatarUrl)) {
                            //此时info.avatarUrl为本地的地址
                            presenter.uploadAvatar(new File(info.avatarUrl));
                        }
                    } else {
                        presenter.updateUserInfo(info);
                    }
                }
            }
        });
        builder.setContainer(birthday);
        builder.setFormatter(new TimerPicker.Formatter() {
            @Override
            public CharSequence format(TimerPicker picker, int mode, int index, long time) {
                // The month column (mode 2) maps 1 to 12 onto month string resources and otherwise
                // falls back to a zero-padded number with a suffix; other columns show the plain
                // number.
                if (mode == 2) {
                    if (time == 1) {
                        return getString(R.string.month_jan);
                    } else if (time == 2) {
                        return getString(R.string.month_Feb);
                    } else if (time == 3) {
                        return getString(R.string.month_mar);
                    } else if (time == 4) {
                        return getString(R.string.month_apr);
                    } else if (time == 5) {
                        return getString(R.string.month_may);
                    } else if (time == 6) {
                        return getString(R.string.month_jun);
                    } else if (time == 7) {
                        return getString(R.string.month_jul);
                    } else if (time == 8) {
                        return getString(R.string.month_aug);
                    } else if (time == 9) {
                        return getString(R.string.month_sep);
                    } else if (time == 10) {
                        return getString(R.string.month_oct);
                    } else if (time == 11) {
                        return getString(R.string.month_nov);
                    } else if (time == 12) {
                        return getString(R.string.month_dec);
                    } else {
                        return String.format("%02d月", time);
                    }
                } else {
                    return String.valueOf(time);
                }
            }
        });
        long minDate = 283968000000L;
        // The range ends at the current moment, so future dates cannot be chosen.
        long maxDate = System.currentTimeMillis();
        builder.setRange(minDate, maxDate);
        builder.setInterceptor(new BasePicker.Interceptor() {
            @Override
            public void intercept(PickerView pickerView, LinearLayout.LayoutParams layoutParams) {
                // Each wheel shows 5 items of size 52 with text size 16. The center lines and the
                // selected text use color_546dff, and the other items are gray.
                pickerView.setVisibleItemCount(5);
                pickerView.setItemSize(52);
                pickerView.setTextSize(16, 16);
                DefaultCenterDecoration decoration = new
                        DefaultCenterDecoration(SelectBirthdayActivity.this);
                decoration.setLineColor(ContextCompat.getColor(getBaseContext(), R.color.color_546dff));
                pickerView.setCenterDecoration(decoration);
                pickerView.setColor(ContextCompat.getColor(getBaseContext(), R.color.color_546dff)
                        , Color.parseColor("#999999"));

            }
        });
        timePicker = builder.build();
        String birthdayStr = UserManager.getInstance().getUserInfo().birthday;

        if (!TextUtils.isEmpty(birthdayStr)) {
            // The profile birthday is parsed with the Date(String) constructor, which throws
            // IllegalArgumentException for text it cannot parse; when there is no birthday, the
            // wheel starts at today.
            Date date = new Date(birthdayStr);
            timePicker.setSelectedTime(date.getTime());
        } else {
            timePicker.setSelectedTime(System.currentTimeMillis());
        }
        // display runs after the initial selection has been set.
        timePicker.display();

        EventBus.getDefault().register(this);
    }

}
