/*
 * Builds the chat input bar from a layout, binds its buttons so that every click reaches
 * onViewClicked, and coordinates the text box, the soft keyboard and a bottom container that holds
 * one panel fragment at a time. Typing updates the send button and posts input-state events when
 * the box switches between blank and non-blank. Keyboard show and hide events resize the box and
 * reset the tab state. Host callbacks come through IContralPanel and IConversationPannel. The
 * IContralPanel listener must be set before sending, opening the media or gift panels, or
 * recording, because those paths call it without a null check. setActivity must be called before
 * any dialog or fragment is shown.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import vchat.common.constant.CommonConstants;
import vchat.common.entity.ChargeInfo;
import vchat.common.event.ConversationEditTextEvent;
import vchat.common.event.DraftMsgEvent;
import vchat.common.helper.PermissionHelper;
import vchat.common.util.SoftKeyboardStateHelper;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.dialog.BottomListDialog;
import vchat.common.widget.dialog.TipsDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;
import vchat.faceme.message.provider.messageprovider.ConversationProvider;
import vchat.faceme.message.utily.ReflectUtil;
import vchat.faceme.message.view.fragment.EmotionEmojiFragment;
import vchat.faceme.message.view.fragment.GiftFragment;
import vchat.faceme.message.view.fragment.NormalMediaFragment;
import vchat.faceme.message.view.iv.IContralPanel;

/**
 * Chat input bar with a text field, a send button, emoji, media (stickers and GIFs) and gift panels
 * shown below it, and camera and call buttons. setActivity must be called before any panel or dialog opens, because
 * fragments and dialogs go through that activity.
 */
public class ConversationControlPanelView extends LinearLayout {

    @BindView(R2.id.edit_input)
    AppCompatEditText mEditInput;
    @BindView(R2.id.bt_voice)
    VoiceView btVoice;

    @BindView(R2.id.btn_emoji)
    AppCompatImageView btnEmoji;

    @BindView(R2.id.btn_more)
    AppCompatImageView btnMore;
    @BindView(R2.id.bottom_container)
    FrameLayout mBottomContainer;
    @BindView(R2.id.media_layout)
    ConstraintLayout mediaLayout;
    @BindView(R2.id.bt_camera)
    AppCompatImageView btCamrea;


    @BindView(R2.id.bt_gift)
    AppCompatImageView bgGift;

    @BindView(R2.id.bt_video_call)
    AppCompatImageView btVideoCall;
    @BindView(R2.id.bt_voice_call)
    AppCompatImageView bgVoiceCall;
    /**
     * Set by setActivity and used without null checks for fragment transactions, dialogs and
     * permission requests.
     */
    AppCompatActivity activity;

    /**
     * Kept so setCharge can forward charge updates to the open gift panel; a new instance replaces
     * it each time the gift tab opens.
     */
    private GiftFragment giftFragment;

    /**
     * Chains through the two-argument constructor to the three-argument one, which runs initView.
     */
    public ConversationControlPanelView(Context context) {
        this(context, null);
    }

    /**
     * Host callbacks for sending, calls, scrolling and panel data. Some uses check for null, but
     * sendMessage, setWidget and the record listener do not.
     */
    IContralPanel contralPanel = null;

    public void setContralPanelListener(IContralPanel contralPanel) {
        this.contralPanel = contralPanel;
    }


    /**
     * Inflates the layout with this view as root, binds fields and click handlers, then sets up
     * text handling, long-press tracking and the initial tab state. Binding has to happen first
     * because every later step touches bound views.
     */
    private void initView() {
        LinearLayout rootView = (LinearLayout) LinearLayout.inflate(getContext(),
                R.layout.view_conversation_control_panel,
                this);
        // inflate with this view as root returns this view, so the target and the source are the
        // same object.
        ButterKnife.bind(rootView, this);
        // Labels the keyboard's action key with the send string for IME_ACTION_SEND.
        mEditInput.setImeActionLabel(getContext().getString(R.string.message_send), EditorInfo.IME_ACTION_SEND);
        setListenerFotEditText(mEditInput);
        // The media control (stickers and GIFs) has no binding of its own: it shares onViewClicked.
        mediaLayout.setOnClickListener(this::onViewClicked);
        initLongClickListener();
        resetTab();
    }

    /**
     * Offers camera and album choices in a bottom sheet and does nothing if the activity is
     * finishing. Each choice first requests permissions and passes success to a static listener,
     * which then navigates.
     */
    private void showMediaDialog() {
        if (!activity.isFinishing()) {
            BottomListDialog.BottomListDialogBuilder builder = BottomListDialog.newBuilder();
            builder.addItems(new BottomListDialog.Item(R.string.common_camera, dialog -> {
                dialog.dismiss();

                //跳转至视频录制页面

                if (RoomManager.getInstance().isJoined()) {
                    if (contralPanel != null) {
                        contralPanel.showLeaveRoomDialog();
                    }
                    return;
                }
                PermissionHelper permissionHelper = new PermissionHelper(activity);
                permissionHelper.setPermissionSuccessListener(new OpenRecordPageListener(this));
                // Asks for the camera and storage groups here; OpenRecordPageListener then asks
                // for microphone, storage and camera before routing.
                permissionHelper.requestPermissions("android.permission-group.CAMERA", "android.permission-group.STORAGE");
            }));
            builder.addItems(new BottomListDialog.Item(R.string.common_select_from_album, dialog -> {
                dialog.dismiss();
                PermissionHelper permissionHelper = new PermissionHelper(activity);
                permissionHelper.setPermissionSuccessListener(new OpenAlbumListener(this));
                permissionHelper.requestPermissions("android.permission-group.STORAGE");
            }));
            builder.build(activity).show();
        }
    }

    /**
     * Sets currentTab to -1 so the next emoji click opens its panel again, restores the emoji
     * icon, and sets the send button to match the text. Example: text made only of spaces counts
     * as blank, so the button shows the disabled icon and is disabled.
     */
    private void resetTab() {
        LogUtil.debug("ConversationControlPanelView", "revertTab");
        currentTab = -1;
        boolean isInputBlank = isInputBlank(mEditInput.getText().toString());
        {
            btnEmoji.setBackgroundResource(R.mipmap.message_emoji_icon);
            if (isInputBlank) {
                btnMore.setImageResource(R.mipmap.message_send_disable_icon);
                btnMore.setEnabled(false);
            } else {
                btnMore.setImageResource(R.mipmap.message_send_enable);
                btnMore.setEnabled(true);
            }
        }
    }

    private boolean longPressed;

    /**
     * Records a long press so stopTextActionMode knows a text action mode may be open. Returning
     * false lets the default long-click handling, such as selection, still run.
     */
    private void initLongClickListener() {
        mEditInput.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                return false;
            }
        });
    }


    /**
     * Text is trimmed before sending. The box is cleared only when onSendText reports success, so a
     * rejected message stays in place. Blank input shows a tip dialog instead.
     */
    private void sendMessage() {
        String content = mEditInput.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            //清空输入框
            if (contralPanel.onSendText(content)) {
                mEditInput.setText("");
            }
        } else {
            // Example: input of two newlines trims to an empty string and lands here.
            TipsDialog.TipsDialogBuilder builder = TipsDialog.newBuilder();
            builder.setContentRes(R.string.message_text_null);
            builder.setCancelText(null);
            builder.create(activity).show();
        }
    }


    /**
     * Applies the same send-button rule as resetTab but leaves currentTab and the emoji icon
     * alone, so typing does not disturb an open tab.
     */
    private void updateSendButton() {
        LogUtil.debug("ConversationControlPanelView", "tabStatusChangedByEdit");
        boolean isInputBlank = isInputBlank(mEditInput.getText().toString());
        {
            if (isInputBlank) {
                btnMore.setImageResource(R.mipmap.message_send_disable_icon);
                btnMore.setEnabled(false);
            } else {
                btnMore.setImageResource(R.mipmap.message_send_enable);
                btnMore.setEnabled(true);
            }
        }
    }

    /**
     * Attaches a keyboard show/hide helper, a length cap and a text watcher. beforeTextChanged
     * stores the old text in lastText so onTextChanged can compare blankness before and after the
     * change.
     */
    private void setListenerFotEditText(EditText editText) {
        SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(editText);
        helper.addListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                LogUtil.debug("ConversationControlPanelView", "键盘打开");
                if (contralPanel != null) {
                    contralPanel.scrollToBottom();
                }
                mEditInput.setMaxLines(5);
                mBottomContainer.setVisibility(GONE);
                resetTab();
                String editContent = mEditInput.getText().toString();
                ConversationControlPanelView.this.requestLayout();
                if (conversationPannel != null) {
                    conversationPannel.onPanelOpened();
                }
            }

            @Override
            public void onKeyboardHidden() {
                LogUtil.debug("ConversationControlPanelView", "键盘关闭");
                mEditInput.clearFocus();
                if (!TextUtils.isEmpty(mEditInput.getText())) {
                    mEditInput.setEllipsize(TextUtils.TruncateAt.START);
                    if (!tabClicked) {//收起键盘就收缩
                        mEditInput.setMaxLines(1);
                    }
                    tabClicked = false;
                }
                if (mBottomContainer.getVisibility() == View.VISIBLE) {
                    resetTab();
                }
                ConversationControlPanelView.this.requestLayout();

            }

        });

        // Caps input at 2000 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});

        mEditInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.debug("demo_convpanel", "before :" + s.toString());
                // Captured before each change so notifyTextChanged sees the previous content.
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.debug("demo_convpanel", "change :" + s.toString());
                // The send button updates first, then blank/non-blank transitions are reported.
                updateSendButton();
                notifyTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.debug("demo_convpanel", "after :" + s.toString());
            }
        });

    }


    /**
     * Forwards charge info to an existing gift panel, then builds the hint. chargeInfo must be
     * non-null. There is no hint when the charge is 0 or the user is VIP. A charge of 1 uses
     * message_price_1, and a charge above 1 uses message_price_hint. Example: charge 3 and not VIP
     * gives "3 " followed by message_price_hint. A negative charge leaves the hint unchanged.
     */
    public void setCharge(ChargeInfo chargeInfo) {
        if (giftFragment != null)
            giftFragment.onChargeInfo(chargeInfo);
        if (chargeInfo.getNormal_message_charge_num() == 0
                || chargeInfo.isVip()) {
            mEditInput.setHint("");
        } else {
            if (chargeInfo.getNormal_message_charge_num() == 1) {
                mEditInput.setHint(chargeInfo.getNormal_message_charge_num() + " " + KlCore.getContext().getString(R.string.message_price_1));
            } else if (chargeInfo.getNormal_message_charge_num() > 1) {
                mEditInput.setHint(chargeInfo.getNormal_message_charge_num() + " " + KlCore.getContext().getString(R.string.message_price_hint));
            }

        }
    }

    /**
     * draftContent must be non-null. setText fires the text watcher, so the send button state and
     * the input-state events follow the draft.
     */
    public void setDraftContent(String draftContent) {
        mEditInput.setText(draftContent);
        mEditInput.setSelection(draftContent.length());
    }

    /**
     * Previous box content, written only by beforeTextChanged.
     */
    String lastText = "";//存储上一次输入框内容

    /**
     * The host is notified through onPanelOpened when the keyboard shows or the emoji panel opens.
     */
    public interface IConversationPannel {
        void onPanelOpened();

        void onPanelClosed();
    }

    public void setConversationPannelListener(IConversationPannel conversationPannel) {
        this.conversationPannel = conversationPannel;
    }

    private IConversationPannel conversationPannel;

    /**
     * Handles every bound button plus mediaLayout. tabClicked is set first on every click, so a
     * keyboard hide caused by opening a panel does not collapse the box. A repeat emoji click is
     * ignored while that tab is current, but gift and media rebuild their fragment on each click.
     * Example: tapping emoji twice opens the panel once.
     */
    @OnClick({R2.id.btn_emoji, R2.id.bt_camera, R2.id.btn_more, R2.id.bt_gift,
            R2.id.bt_video_call, R2.id.bt_voice_call})
    public void onViewClicked(View view) {
        tabClicked = true;
        if (view.getId() == R.id.btn_emoji) {
            if (currentTab == R.id.btn_emoji) {
                return;
            }
            currentTab = R.id.btn_emoji;
            showBottomContainer();
            setWidget(1);
            if (conversationPannel != null) {
                conversationPannel.onPanelOpened();
            }
        }
        //发送信息
        else if (view.getId() == R.id.btn_more) {
            sendMessage();
        } else if (view.getId() == R.id.bt_gift) {
            currentTab = R.id.bt_gift;
            showBottomContainer();
            setWidget(2);
            return;
        } else if (view.getId() == R.id.media_layout) {
            currentTab = R.id.media_layout;
            showBottomContainer();
            setWidget(0);
            return;
        } else if (view.getId() == R.id.bt_camera) {
            showMediaDialog();
            return;
        } else if (view.getId() == R.id.bt_video_call) {
            if (contralPanel != null) {
                contralPanel.onVideoCallClick();
            }
            return;
        } else if (view.getId() == R.id.bt_voice_call) {
            if (contralPanel != null) {
                contralPanel.onVoiceCallClick();
            }
            return;
        }

    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Holds the id of the open panel's button, or -1 when no panel is open; only the emoji branch
     * reads it.
     */
    private int currentTab = -1;
    /**
     * Set by every click and cleared in onKeyboardHidden when text remains.
     */
    boolean tabClicked = false;//用于判断是点击了tab还是键盘收起

    /**
     * Replaces the fragment in bottom_container: 0 opens media with the host's remark name, 1
     * opens emoji, and 2 opens gift with user and charge data from the host. Any other index does
     * nothing. The transactions commit immediately while the container becomes visible after its
     * 200 ms delay.
     */
    private void setWidget(int index) {
        if (index == 0) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment fragment = new NormalMediaFragment();
            Bundle bundle = new Bundle();
            bundle.putString("conversation_user_name", contralPanel.getRemarkName());
            fragment.setArguments(bundle);
            transaction.replace(R.id.bottom_container, fragment);
            transaction.commit();

        } else if (index == 1) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new EmotionEmojiFragment();
            ft.replace(R.id.bottom_container, fragment);
            ft.commit();
        } else if (index == 2) {
            giftFragment = new GiftFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("user_base", contralPanel.getUserBase());
            bundle.putParcelable("charge_info", contralPanel.getChargeInfo());
            giftFragment.setArguments(bundle);
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.bottom_container, giftFragment);
            ft.commit();
        }
    }

    /**
     * Stores the current text under UserName in the shared draft map, with empty text stored as an
     * empty string. A DraftMsgEvent is posted only when the text differs from the old draft, and a
     * missing entry counts as empty. Example: old "hi" and new "" posts an event; missing and ""
     * does not. Returns early once unbinding has nulled the field.
     */
    public void saveDraft(String UserName) {
        if (null == mEditInput) {
            return;
        }
        String draftNew = mEditInput.getText().toString();
        String draftOld = CommonConstants.DRAFT_MAP.get(UserName) == null ? "" : CommonConstants.DRAFT_MAP.get(UserName);
        if (!TextUtils.isEmpty(draftNew)) {
            CommonConstants.DRAFT_MAP.put(UserName, draftNew);
        } else {
            CommonConstants.DRAFT_MAP.put(UserName, "");
        }
        if (!Objects.equals(draftOld, draftNew)) {
            EventBus.getDefault().post(new DraftMsgEvent(UserName));
        }
    }

    public ConversationControlPanelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Passes defStyleAttr to LinearLayout; the two-argument constructor supplies -1. Every
     * constructor path runs initView, so child views are bound before any setter is called.
     */
    public ConversationControlPanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Hides the keyboard, then shows the container 200 ms later. A second post makes
     * scrollToBottom run after that visibility change.
     */
    private void showBottomContainer() {
        KeyboardUtils.hideSoftInput(mEditInput);
        mEditInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBottomContainer.setVisibility(View.VISIBLE);
                // Posted so scrollToBottom runs after the visibility change has been queued.
                post(() -> {
                    if (contralPanel != null) {
                        contralPanel.scrollToBottom();
                    }
                });
            }
        }, 200);
    }


    /**
     * Blank means empty, whitespace only, or newlines only. Example: "  \n " is blank, " a" is
     * not.
     */
    private boolean isInputBlank(String content) {
        if (TextUtils.isEmpty(content))
            return true;
        if (TextUtils.isEmpty(content.trim()))
            return true;
        if (TextUtils.isEmpty(content.replace("\n", "")))
            return true;

        return false;
    }

    /**
     * Provider notifications are enabled only while the box is exactly empty, so a single space
     * disables them. An event is posted only on a transition: 0 when the box becomes non-blank, 1
     * when it becomes blank. Example: "" to "a" posts 0, "a" to "ab" posts nothing, "ab" to " "
     * posts 1.
     */
    private void notifyTextChanged(String current) {
        ConversationProvider.getInstance().setNotifyEnabled(TextUtils.isEmpty(current));
        if (isInputBlank(lastText) && !isInputBlank(current)) {
            ConversationEditTextEvent event = new ConversationEditTextEvent();
            event.setInputState(0);
            EventBus.getDefault().post(event);
        } else if (!isInputBlank(lastText) && isInputBlank(current)) {
            ConversationEditTextEvent event = new ConversationEditTextEvent();
            event.setInputState(1);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Clearing the text runs the watcher, which disables send. With hideSoftInput set, this also
     * closes the keyboard and the panel and resets the tab.
     */
    public void resetInput(boolean hideSoftInput) {
        mEditInput.setText("");
        if (hideSoftInput) {
            KeyboardUtils.hideSoftInput(mEditInput);
            mBottomContainer.setVisibility(GONE);
            resetTab();
        }
    }

    /**
     * Also collapses the box to one line. The null check covers calls made after unbinding.
     */
    public void hideBottomContainer() {
        if (mBottomContainer != null) {
            mBottomContainer.setVisibility(GONE);
            mEditInput.setMaxLines(1);
            resetTab();
        }
    }

    /**
     * Moves the cursor to the end, then dispatches one soft-keyboard DEL key-down, which removes
     * the character before the cursor.
     */
    public void deleteChar(int charNum) {
        mEditInput.setFocusable(true);
        String editContent = mEditInput.getText().toString();
        if (!TextUtils.isEmpty(editContent)) {
            mEditInput.setSelection(editContent.length());
        }
        KeyEvent keyDown = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        mEditInput.dispatchKeyEvent(keyDown);
    }

    /**
     * Switches the video and voice call icons between their normal and disabled images.
     */
    public void setCallEnabled(boolean isEnabled) {
        if (isEnabled) {
            btVideoCall.setClickable(true);
            bgVoiceCall.setClickable(true);
            btVideoCall.setImageResource(R.mipmap.message_videocall);
            bgVoiceCall.setImageResource(R.mipmap.message_voicecall);
        } else {
            btVideoCall.setClickable(true);
            bgVoiceCall.setClickable(true);
            btVideoCall.setImageResource(R.mipmap.message_videocall_disable);
            bgVoiceCall.setImageResource(R.mipmap.message_voicecall_disable);
        }
    }

    /**
     * Appends at the end, not at the cursor, and moves the cursor to the end. Send is enabled
     * directly even though setText already ran the watcher.
     */
    public void appendText(String s) {
        if (mEditInput != null) {
            String append = mEditInput.getText().toString() + s;
            mEditInput.setText(append);
            mEditInput.setSelection(mEditInput.getText().length());
            btnMore.setImageResource(R.mipmap.message_send_enable);
            btnMore.setEnabled(true);
        }
    }

    /**
     * Reflective handle, looked up on first use and reused afterwards.
     */
    private Method method;
    /**
     * Acts only after a long press or while text is selected, and clears longPressed first. Lookup
     * or invoke failures are printed and otherwise ignored.
     */
    public void stopTextActionMode() {
        if (longPressed || mEditInput.hasSelection()) {
            try {
                longPressed = false;
                if (method == null) {
                    method = ReflectUtil.findMethod(mEditInput, "stopTextActionMode");
                }
                method.setAccessible(true);
                method.invoke(mEditInput);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success, asks for microphone, storage and camera, then routes to the record page with the
     * host's remark name. It holds the panel to reach its activity and host.
     */
    private static class OpenRecordPageListener implements PermissionHelper.PermissionSuccessListener {
        final ConversationControlPanelView panelView;

        OpenRecordPageListener(ConversationControlPanelView panelView) {
            this.panelView = panelView;
        }

        @Override
        public void onPermissionGranted(String permission) {
            PermissionHelper permissionHelper = new PermissionHelper(panelView.activity);
            permissionHelper.setPermissionSuccessListener(new PermissionHelper.PermissionSuccessListener() {
                @Override
                public void onPermissionGranted(String permission) {
                    Postcard postcard = ARouter.getInstance().build("/message/record_fragment");
                    postcard.withString("conversation_username", panelView.contralPanel.getRemarkName());
                    postcard.navigation();
                }
            });
            permissionHelper.requestPermissions("android.permission-group.MICROPHONE", "android.permission-group.STORAGE",
                    "android.permission-group.CAMERA");
        }
    }

    /**
     * Routes to the album page once storage is granted.
     */
    private static class OpenAlbumListener implements PermissionHelper.PermissionSuccessListener {
        OpenAlbumListener(ConversationControlPanelView conversationControlPanelView) {
        }

        @Override
        public void onPermissionGranted(String permission) {
            ARouter.getInstance().build("/message/chat/album").navigation();
        }
    }
}
