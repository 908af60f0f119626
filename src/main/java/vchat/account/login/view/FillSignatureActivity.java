/*
 * Optional step of the profile flow where a signature is typed and stored in information.region,
 * then the Information is passed on to SelectBirthdayActivity. The Information arrives in the
 * "information" intent extra, and the same key carries it forward. Next is enabled only for
 * non-empty text, and a counter shows the length against 50. A Skip label in the toolbar stores an
 * empty region and moves on. Like the nickname screen, it finishes on CloseLoginEvent, registering
 * in initView and unregistering in onDestroy.
 */
package vchat.account.login.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.brinotia.deercommon.base.BaseActivity;
import com.brinotia.deercommon.ui.FaceToolbar;
import com.brinotia.deercommon.utils.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.account.R;
import vchat.account.R2;
import vchat.account.login.bean.Information;
import vchat.common.event.CloseLoginEvent;

public class FillSignatureActivity extends BaseActivity {
    @BindView(R2.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R2.id.toolbar)
    FaceToolbar toolbar;
    @BindView(R2.id.signature)
    EditText signature;
    @BindView(R2.id.number)
    TextView number;
    @BindView(R2.id.next)
    TextView next;

    /**
     * Read from the intent extra; if absent it stays null, and both Next and Skip then forward
     * null without writing to it.
     */
    private Information information;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fill_signature;
    }

    @Override
    protected int getStatusBarColor() {
        StatusBarUtil.setTransparent(this);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
        return R.color.common_transparent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(CloseLoginEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        information = (Information) getIntent().getSerializableExtra("information");

        // The progress bar is fixed at 75 for this screen.
        progressBar.setProgress(75);
        toolbar.setLeftClickListener(v -> finish());
        setupSkipButton();

        signature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the untrimmed length, so spaces alone enable Next; 12 characters, for
                // example, show "12/50". The 50 is only displayed here.
                int length = signature.getText().toString().length();
                next.setEnabled(length != 0);
                number.setText(length + "/50");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EventBus.getDefault().register(this);
    }

    private void setupSkipButton() {
        TextView rightView = toolbar.getRightText();
        // The cast requires the right text to sit in a RelativeLayout. Setting its height to
        // wrap_content lets the skip background fit the text.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightView.setLayoutParams(layoutParams);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(getString(R.string.skip));
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // 5dp of horizontal padding on each side; the text is sized at 14dp.
        rightView.setPadding(SizeUtils.dp2px(5), 0, SizeUtils.dp2px(5), 0);
        rightView.setTextColor(Color.parseColor("#546DFF"));
        rightView.setBackgroundResource(R.drawable.shape_bg_information_skip);
        rightView.setOnClickListener(view -> {
            if (information != null) {
                // Skip stores an empty signature rather than whatever was typed.
                information.region = "";
            }
            startActivity(new Intent(this, SelectBirthdayActivity.class)
                    .putExtra("information", information));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideSoftInput(this);
        }
        return super.onTouchEvent(event);
    }

    @OnClick(R2.id.next)
    public void onViewClicked() {
        if (information != null) {
            // The raw, untrimmed text is stored; this screen stays on the back stack after the
            // next one starts.
            information.region = signature.getText().toString();
        }
        startActivity(new Intent(this, SelectBirthdayActivity.class)
                .putExtra("information", information));
    }
}
