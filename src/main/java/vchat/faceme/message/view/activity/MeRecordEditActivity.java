/*
 * Screen for editing text over a recorded clip: it shows the video in a square box and holds a
 * text box with a placeholder view beneath it. Clicks, configuration changes, keyboard changes and
 * video setup are all handed to MeRecordEditPresenter. initView reads the extras me_is_from_find,
 * me_txt, video_path, me_width and me_height and passes them on, and onDestroy releases the
 * presenter. Touches outside the text box hide the soft keyboard, and the placeholder and the text
 * box trade visibility as focus changes.
 */
package vchat.faceme.message.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.blankj.utilcode.util.KeyboardUtils;
import com.brinotia.deercommon.base.BaseActivity;
import com.kevin.core.utils.DensityUtil;

import vchat.common.util.SoftKeyboardStateHelper;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;
import vchat.faceme.message.presenter.MeRecordEditContract;
import vchat.faceme.message.presenter.MeRecordEditPresenter;
import vchat.faceme.message.view.widget.FaceEditText;
import vchat.faceme.message.view.widget.FaceTextView;

@Route(path = "/message/record_me_edit_fragment")
public class MeRecordEditActivity extends BaseActivity<MeRecordEditPresenter> implements MeRecordEditContract.View {
    @BindView(R2.id.video_view)
    public InnoMediaVideoView mVideoView;
    @BindView(R2.id.me_record_edit_txt)
    public FaceEditText mEditView;

    @BindView(R2.id.me_record_down)
    public View mDownView;

    @BindView(R2.id.me_record_normal_view)
    public FaceTextView mNormalView;

    @BindView(R2.id.me_record_hori_view)
    public ImageView mHoriView;

    @BindView(R2.id.me_record_vert_view)
    public ImageView mVertView;

    @BindView(R2.id.me_record_light_view)
    public FaceTextView mLightView;

    @BindView(R2.id.me_record_edit_back)
    public View mBackView;

    @BindView(R2.id.me_record_edit_send)
    public View mSendView;

    @BindView(R2.id.me_record_edit_tool_bar)
    public View mToolBarView;

    @BindView(R2.id.me_record_content_view)
    public ScrollView mContentView;

    @BindView(R2.id.edit_bottom_view)
    public View editBottomView;

    /**
     * Copied from the intent in initView and passed to the presenter.
     */
    private boolean isFromFind = false;

    @Override
    protected int getLayoutId() {
        return R.layout.me_record_edit_activity;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 按下的位置不在输入框内时，隐藏软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A press inside the text box keeps the keyboard up, so no further checks run.
            if (isTouchInsideEditText(ev)) {
                return super.dispatchTouchEvent(ev);
            }
            // Otherwise the keyboard is hidden only when the focused view is an EditText and the
            // press is not directly below it.
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, ev)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @OnClick({R2.id.me_record_down, R2.id.me_record_normal_view, R2.id.me_record_hori_view, R2.id.me_record_vert_view, R2.id.me_record_light_view,
            R2.id.me_record_edit_back, R2.id.me_record_edit_send})
    public void handleOnClicked(View view) {
        // All seven clickable views share this handler, and the presenter tells them apart by the
        // view passed in.
        presenter.handleClick(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released only after the base teardown has run.
        presenter.release();
    }

    @Nullable
    @Override
    protected MeRecordEditPresenter createPresenter() {
        return new MeRecordEditPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The video view's height is set to the screen width, so a 1080 px wide screen gives a
        // 1080 px tall box. This makes the clip area square before setupVideo runs.
        int width = DensityUtil.getScreenWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        layoutParams.height = width;
        mVideoView.setLayoutParams(layoutParams);

        // The light-style text gets a 10 dp shadow in semi-transparent red (alpha 0x80 out of
        // 0xFF).
        int padding = DensityUtil.dpToPx(this, 10.0F);
        mLightView.setShadowRadius(padding);
        mLightView.setShadowColor(0x80FF0000);
        mLightView.setStyleMode(4);

        isFromFind = getIntent().getBooleanExtra("me_is_from_find", false);
        presenter.setFromFind(isFromFind);

        String txt = getIntent().getStringExtra("me_txt");
        // A null or empty me_txt shows an empty box and makes the placeholder visible. When there
        // is text, the placeholder starts hidden.
        mEditView.setText(TextUtils.isEmpty(txt) ? "" : txt);

        if (TextUtils.isEmpty(txt)) {
            editBottomView.setVisibility(View.VISIBLE);
        } else {
            editBottomView.setVisibility(View.GONE);
        }

        // Tapping the placeholder focuses the text box and raises the keyboard. The focus listener
        // then hides the placeholder, and shows it again when focus leaves.
        editBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditView.setFocusable(true);
                mEditView.setFocusableInTouchMode(true);
                mEditView.requestFocus();
                KeyboardUtils.showSoftInput(MeRecordEditActivity.this);
            }
        });

        mEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editBottomView.setVisibility(View.GONE);
                } else {
                    editBottomView.setVisibility(View.VISIBLE);
                }
            }
        });

        //拦截回车键
        mEditView.setOnEditorActionListener((v, actionId, event) -> {
            // Consumes editor actions that carry an Enter key event, so they go no further.
            // Actions without a key event keep their default handling.
            if (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                return true;
            }
            return false;
        });

        String videoPath = getIntent().getStringExtra("video_path");
        // Missing size extras fall back to 0 and are passed on unchanged.
        float width1 = getIntent().getFloatExtra("me_width", 0);
        float height1 = getIntent().getFloatExtra("me_height", 0);

        presenter.setupVideo(videoPath, width1, height1);

        // Keyboard height is reported to the presenter when the keyboard appears, and 0 is
        // reported when it hides.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
        softKeyboardStateHelper.addListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onKeyboardShown(int keyboardSize) {
                presenter.onKeyboardStateChanged(true, keyboardSize);
            }

            @Override
            public void onKeyboardHidden() {
                presenter.onKeyboardStateChanged(false, 0);
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Compares the event coordinates with the text box's position in the window, using exclusive
     * bounds, so a press exactly on an edge counts as outside. Example: a box at (100, 400) sized
     * 500 by 80 accepts x strictly between 100 and 600 and y strictly between 400 and 480.
     */
    private boolean isTouchInsideEditText(MotionEvent ev) {
        int[] l = {0, 0};
        mEditView.getLocationInWindow(l);
        float x = ev.getX();
        float y = ev.getY();

        return x > l[0]
                && x < l[0] + mEditView.getWidth()
                && y > l[1]
                && y < l[1] + mEditView.getHeight();
    }

    /**
     * Returns false when v is null or not an EditText. For an EditText it returns false only for
     * presses horizontally within it and below its bottom. Presses above it, beside it or on the
     * box itself all count as outside.
     */
    protected boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > bottom) {
                // 点击在EditText下方，忽略它。
                return false;
            } else {
                // 点击到EditText外面。
                return true;
            }
        }
        return false;
    }
}
