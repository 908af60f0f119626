/*
 * Bottom input bar for a voice room that switches between a default layout (gift, game and
 * head-draw buttons beside a white-text edit field) and an input layout (white bar with a send
 * button and a VIP badge). The keyboard listener, the emoji button and appendText all lead to
 * showInputLayout, while keyboard hiding and hideInputPanel lead to restoreDefaultLayout; the
 * emoji picker is a fragment placed in the bottom container. Clicks and sent text go to an
 * IRoomPannel listener, and text changes post an EventBus event only when the field crosses
 * between blank and non-blank. setActivity must be called before the emoji, send, VIP-tip or
 * showKeyboard paths run, because they use the activity.
 */
package vchat.faceme.message.widget.room;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

import vchat.common.analytics.Analytics;
import vchat.common.event.ConversationEditTextEvent;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.VipManager;
import vchat.common.util.SoftKeyboardStateHelper;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.dialog.TipsDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;
import vchat.faceme.message.provider.messageprovider.ConversationProvider;
import vchat.faceme.message.view.fragment.EmotionEmojiFragment;

public class RoomControlPanel extends FrameLayout {

    /**
     * Receives panel events; it stays null until setRoomPannelListener is called, and every use in
     * this class checks it for null first.
     */
    IRoomPannel listener = null;

    @BindView(R2.id.root_layout)
    LinearLayout mRootLayout;

    @BindView(R2.id.edit_input)
    AppCompatEditText mEditInput;

    @BindView(R2.id.btn_emoji)
    AppCompatImageView btnEmoji;

    @BindView(R2.id.btn_room_game)
    AppCompatImageView btnTastCenter;

    @BindView(R2.id.btn_room_headdraw)
    AppCompatImageView btnWheelGame;

    @BindView(R2.id.cl_gift)
    ConstraintLayout btnGift;

    @BindView(R2.id.btn_send)
    AppCompatImageView btnSend;

    @BindView(R2.id.bottom_container)
    FrameLayout mBottomContainer;

    @BindView(R2.id.edit_layout)
    RelativeLayout mEditLayout;

    @BindView(R2.id.iv_vip_logo)
    AppCompatImageView mVipLogo;

    @BindView(R2.id.red_dot)
    ImageView mRedDot;

    @BindView(R2.id.view_line)
    View viewLine;

    /**
     * Set only by setVipInfo and false until then, so the first-time tip and the VIP badge click
     * treat the user as non-VIP before it is called.
     */
    private boolean isVip;

    /**
     * Supplies the fragment manager for the emoji picker, the host for the tips dialog, the
     * inflater context for the VIP tip and the target for showSoftInput.
     */
    private AppCompatActivity activity;

    /**
     * Three-second timer whose only effect is dismissing the VIP tip popup when it finishes; its
     * one-second ticks do nothing.
     */
    private CountDownTimer countDownTimer;

    /**
     * Created on the first VIP tip and reused afterwards, so its content view is inflated only
     * once.
     */
    private PopupWindow popupWindow;

    public RoomControlPanel(@NonNull Context context) {
        this(context, null);
    }

    public RoomControlPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Chains to the three-argument constructor so init runs exactly once, whichever
        // constructor the layout system uses.
        this(context, attrs, -1);
    }

    public RoomControlPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Inflating with this view as parent attaches the layout and returns this view, so binding
        // it fills the @BindView fields and wires onViewClicked.
        View rootView = inflate(getContext(), R.layout.view_roomcontrolpanel, this);
        ButterKnife.bind(rootView);

        // Must come after binding, because it reads mEditInput and its callbacks use the other
        // bound views.
        setListenerFotEditText(mEditInput);
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        };
        // Start in the default layout; popupWindow is still null here, so nothing is dismissed.
        restoreDefaultLayout();
    }

    private void showBottomContainer() {
        // Closing the keyboard fires onKeyboardHidden, which resets the bar to the default layout,
        // so the delayed task reapplies showInputLayout along with showing the emoji container.
        KeyboardUtils.hideSoftInput(mEditInput);
        mEditInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBottomContainer.setVisibility(VISIBLE);
                showInputLayout();
            }
        }, 200);
    }

    /**
     * Default layout uses 12 dp top and 20 dp bottom padding, shows the action buttons and the
     * divider, and hides the send button and VIP badge; the VIP tip is dismissed because its
     * anchor badge is now gone.
     */
    private void restoreDefaultLayout() {
        mRootLayout.setBackground(null);
        mRootLayout.setPadding(0, DensityUtil.dpToPx(getContext(), 12.0F), 0, DensityUtil.dpToPx(getContext(), 20.0F));
        mEditLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_room_edit_bg));
        btnEmoji.setImageResource(R.mipmap.message_emoji_icon);
        mEditInput.setTextColor(Color.WHITE);
        btnGift.setVisibility(VISIBLE);
        btnTastCenter.setVisibility(VISIBLE);
        btnWheelGame.setVisibility(VISIBLE);
        btnSend.setVisibility(GONE);
        mVipLogo.setVisibility(GONE);
        viewLine.setVisibility(VISIBLE);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Input layout hides the action buttons and shows the send button and VIP badge; every entry
     * into it can trigger the one-time VIP tip.
     */
    private void showInputLayout() {
        mRootLayout.setBackgroundColor(Color.WHITE);
        mRootLayout.setPadding(0, DensityUtil.dpToPx(getContext(), 16.0F), 0, DensityUtil.dpToPx(getContext(), 12.0F));
        mEditInput.setTextColor(0xFF212121);
        mEditLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_transparent));
        btnEmoji.setImageResource(R.mipmap.message_emoji_icon);
        btnGift.setVisibility(GONE);
        btnTastCenter.setVisibility(GONE);
        btnWheelGame.setVisibility(GONE);
        btnSend.setVisibility(VISIBLE);
        mVipLogo.setVisibility(VISIBLE);
        viewLine.setVisibility(GONE);

        showFirstVipTips();
    }

    private void showFirstVipTips() {
        // The preference defaults to true and is cleared only when a non-VIP user gets the tip, so
        // each non-VIP user sees it once; the popup is posted 500 ms later, after the badge made
        // visible just before has been laid out.
        if (SPUtils.getInstance().getBoolean("first_show_no_vip_tips", true) && !isVip) {
            mVipLogo.postDelayed(() -> {
                showVipTips(getContext().getString(R.string.open_vip_to_get_your_premium_badge_now));
            }, 500);
            SPUtils.getInstance().put("first_show_no_vip_tips", false);
        }
    }

    /**
     * Cancelling first gives each new tip a full three seconds instead of the remainder of an
     * earlier countdown.
     */
    private void restartTimer() {
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * One handler for all six bound buttons, branching on the clicked view's id.
     */
    @OnClick({R2.id.btn_emoji, R2.id.btn_room_game, R2.id.btn_room_headdraw, R2.id.cl_gift, R2.id.btn_send, R2.id.iv_vip_logo})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.btn_emoji) {
            // Shows the bottom container and input layout, then installs the emoji fragment
            // through setWidget(0), the only argument that installs it.
            showBottomContainer();
            showInputLayout();
            setWidget(0);
        } else if (view.getId() == R.id.btn_room_game) {
            Analytics.getInstance().trackEvent("601");
            if (listener != null) {
                listener.onGameClick();
            }
        } else if (view.getId() == R.id.cl_gift) {
            // Opening gifts closes the input panel and clears the first-pay reminder, which also
            // stops setRedDotVisible from showing the dot again.
            hideInputPanel();
            SPUtils.getInstance().put("remind_first_pay", false);
            mRedDot.setVisibility(GONE);
            if (listener != null) {
                listener.onGiftClick();
            }
        } else if (view.getId() == R.id.btn_send) {
            // The panel closes before sending, so the keyboard is hidden even when the text is
            // empty and the tips dialog appears.
            hideInputPanel();
            sendMessage();
        } else if (view.getId() == R.id.iv_vip_logo) {
            // VIP users get a confirmation tip above the badge; other users are sent to the VIP
            // page through LocalH5Provider.
            if (isVip) {
                showVipTips(getContext().getString(R.string.you_re_vip_now_start_chatting));
            } else {
                LocalH5Provider.getInstance().openVip(getContext(), "", "?from=16");
            }
        } else if (view.getId() == R.id.btn_room_headdraw) {
            if (listener != null) {
                listener.onHeadDrawClick();
            }
        }
    }

    /**
     * Trims before checking, so whitespace-only input counts as empty and shows the tips dialog
     * instead of calling sendText. After a send the field is cleared even when no listener is set,
     * and that clear fires the text watcher, which posts the became-blank event.
     */
    private void sendMessage() {
        String content = mEditInput.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            if (listener != null) {
                listener.sendText(content);
            }
            mEditInput.setText("");
        } else {
            TipsDialog.TipsDialogBuilder builder = TipsDialog.newBuilder();
            builder.setContentRes(R.string.message_text_null);
            builder.setCancelText(null);
            builder.create(activity).show();
        }
    }

    /**
     * Connects keyboard show and hide to the two layouts, then adds the length filter and the text
     * watcher.
     */
    private void setListenerFotEditText(EditText editText) {
        SoftKeyboardStateHelper keyboardStateHelper = new SoftKeyboardStateHelper(editText);
        keyboardStateHelper.addListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                LogUtil.log("alex_roompanel", "键盘打开");
                // The emoji container is hidden because it and the keyboard are not shown
                // together; requestLayout remeasures after the padding and visibility changes.
                mBottomContainer.setVisibility(GONE);
                showInputLayout();
                if (listener != null) {
                    listener.onPanelShown();
                    listener.onKeyboardShown();
                }

                requestLayout();
            }

            @Override
            public void onKeyboardHidden() {
                LogUtil.log("alex_roompanel", "键盘关闭");
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
                restoreDefaultLayout();
                requestLayout();
            }
        });

        // Caps input at 2000 characters; setFilters replaces any filters given in the layout.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});

        mEditInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.log("alex_convpanel", "before :" + s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.log("alex_convpanel", "change :" + s.toString());
                // Any text change, including the clear after a send, stops the room manager's
                // countdown and rechecks the blank state.
                RoomManager.getInstance().stopCountDown();
                dispatchEditTextEvent(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.log("alex_convpanel", "after :" + s.toString());
            }
        });
    }

    /**
     * Only resId 0 installs a fragment, a new EmotionEmojiFragment replacing whatever
     * bottom_container held; for any resId onPanelShown is posted 200 ms later, matching the delay
     * in showBottomContainer.
     */
    private void setWidget(final int resId) {
        if (resId == 0) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment currFragment = new EmotionEmojiFragment();
            transaction.replace(R.id.bottom_container, currFragment);
            transaction.commit();
        }
        mEditInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPanelShown();
                }
            }
        }, 200);
    }

    /**
     * Previous text seen by dispatchEditTextEvent; it starts empty, so the first non-blank text
     * posts state 0.
     */
    String lastText = "";

    /**
     * Null, empty, whitespace-only and newline-only text all count as blank; for example " \n "
     * trims to empty and returns true.
     */
    private boolean isBlank(String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        if (TextUtils.isEmpty(text.trim())) {
            return true;
        }
        if (TextUtils.isEmpty(text.replace("\n", ""))) {
            return true;
        }
        return false;
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setRoomPannelListener(IRoomPannel listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the host implements; onPanelShown fires both when the keyboard opens and 200 ms
     * after the emoji picker is installed.
     */
    public interface IRoomPannel {
        void onPanelShown();

        void onKeyboardShown();

        void onKeyboardHidden();

        void onGiftClick();

        void onGameClick();

        void sendText(String content);

        void onHeadDrawClick();
    }

    /**
     * Caches VIP state for the tip logic and sets the badge's selected state to match; vipInfo is
     * dereferenced, so it must not be null.
     */
    public void setVipInfo(VipManager.VipInfo vipInfo) {
        isVip = vipInfo.isVip();
        mVipLogo.setSelected(isVip);
    }

    /**
     * Closes both the keyboard and the emoji picker and returns to the default layout, which also
     * dismisses any VIP tip.
     */
    public void hideInputPanel() {
        KeyboardUtils.hideSoftInput(mEditInput);
        mBottomContainer.setVisibility(GONE);
        restoreDefaultLayout();
    }

    /**
     * Hides the emoji container and asks for the keyboard; when the keyboard opens, its listener
     * applies the input layout.
     */
    public void showKeyboard() {
        mBottomContainer.setVisibility(GONE);
        KeyboardUtils.showSoftInput(activity);
        mEditInput.setFocusable(true);
        mEditInput.requestFocus();
    }

    /**
     * Once a gift click has cleared the first-pay flag, the visible argument is ignored and the
     * dot stays hidden.
     */
    public void setRedDotVisible(boolean visible) {
        boolean remind = SPUtils.getInstance().getBoolean("remind_first_pay", true);
        if (remind) {
            mRedDot.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Replaces the whole text with old plus new, so the watcher sees one change, then puts the
     * cursor at the end; for example "hi" plus "!" leaves the cursor after "!". The null check
     * covers calls made after the bindings are cleared.
     */
    public void appendText(String text) {
        if (mEditInput != null) {
            String oldText = mEditInput.getText().toString();
            String newText = oldText + text;
            mEditInput.setText(newText);
            mEditInput.setSelection(mEditInput.getText().length());

            showInputLayout();
        }
    }

    /**
     * Conversation notifications are enabled only while the field is exactly empty, which is
     * stricter than isBlank: a single space already disables them. Events fire only on
     * transitions: "" to "a" posts 0, "a" to "ab" posts nothing, and "ab" to " " posts 1.
     */
    private void dispatchEditTextEvent(String text) {
        ConversationProvider.getInstance().setNotifyEnabled(TextUtils.isEmpty(text));
        // input state: 0 = became non-blank, 1 = became blank
        if (isBlank(lastText) && !isBlank(text)) {
            ConversationEditTextEvent event = new ConversationEditTextEvent();
            event.setInputState(0);
            EventBus.getDefault().post(event);
        } else if (!isBlank(lastText) && isBlank(text)) {
            ConversationEditTextEvent event = new ConversationEditTextEvent();
            event.setInputState(1);
            EventBus.getDefault().post(event);
        }
        lastText = text;
    }

    /**
     * Shows the tip centred on the badge's left edge and directly above it: with the badge at
     * x=500, y=1800 and a 200 by 80 tip, the tip appears at (400, 1720). The content is measured
     * again on each call because the new text can change its size, and the timer then hides the
     * tip after three seconds.
     */
    private void showVipTips(String content) {
        int[] location = new int[2];
        View rootView = popupWindow != null ? popupWindow.getContentView()
                : LayoutInflater.from(activity).inflate(R.layout.room_no_vip_tips, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        AppCompatTextView tipsText = rootView.findViewById(R.id.tv_content);
        tipsText.setText(content);
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOffset = rootView.getMeasuredWidth();
        int yOffset = rootView.getMeasuredHeight();
        mVipLogo.getLocationOnScreen(location);
        popupWindow.showAtLocation(mVipLogo, Gravity.NO_GRAVITY,
                location[0] - xOffset / 2, location[1] - yOffset);
        restartTimer();
    }

    /**
     * Moves the cursor to the end and dispatches a synthetic DEL key-down flagged as coming from
     * the soft keyboard, so the text just before the end is deleted as if the user had pressed
     * backspace.
     */
    public void sendBackspace(int keyCode) {
        mEditInput.setFocusable(true);
        String text = mEditInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            mEditInput.setSelection(text.length());
        }
        KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        mEditInput.dispatchKeyEvent(keyEvent);
    }
}
