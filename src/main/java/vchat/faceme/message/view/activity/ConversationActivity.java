/*
 * A shared base screen for one chat conversation, typed by its presenter. Subclasses supply the
 * target, conversation type, sender info and toolbar behaviour through the abstract methods, and
 * this class wires the views, message list, voice recording and translation around them. onCreate
 * runs setupActivity, which reads the intent, binds views and calls initConversation; pages of
 * messages come back from the presenter through onMessagesLoaded and are inserted at the top.
 * Incoming, sent, recalled and progress-updated messages arrive as main-thread EventBus events and
 * are applied to the same adapter and messages list that every presenter send call receives.
 * lastSentTime serves as the paging cursor for pull-to-refresh.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.brinotia.deercommon.utils.StatusBarUtil;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.audio.AudioRecorderUtils;
import vchat.common.constant.CommonConstants;
import vchat.common.constant.Values;
import vchat.common.event.AddEmojiEvent;
import vchat.common.event.EmojiKeyEvent;
import vchat.common.event.EnterConverationEvent;
import vchat.common.event.GetMessageEvent;
import vchat.common.event.MessageSendSuccessEvent;
import vchat.common.event.RecallMessageEvent;
import vchat.common.event.SendGifEvent;
import vchat.common.event.SendImagesEvent;
import vchat.common.event.SendStickerPngEvent;
import vchat.common.event.TransmitOthersEvent;
import vchat.common.event.UserChangeEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.helper.PermissionHelper;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatMember;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.NotificationUtil;
import vchat.common.util.VoicePlayerUtil;
import vchat.common.util.translate.IMsgTranslate;
import vchat.common.util.translate.MessageTranslator;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.UserNameView;
import vchat.faceme.message.R;
import vchat.faceme.message.presenter.ConversationPresenterImpl;
import vchat.faceme.message.provider.messageprovider.ConversationProvider;
import vchat.faceme.message.utily.GifVideoViewCacheManager;
import vchat.faceme.message.utily.PLVideoLifeManager;
import vchat.faceme.message.utily.SoftHideKeyBoardUtil;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.iv.IContralPanel;
import vchat.faceme.message.widget.ConversationControlPanelView;
import vchat.faceme.message.widget.ConversationToolBar;
import vchat.faceme.message.widget.ConverstionLayoutManager;
import vchat.faceme.message.widget.GiftGuideView;
import vchat.faceme.message.widget.VoiceView;

/**
 * The screen implements the control-panel, message-handler and panel callbacks itself, so the
 * views it binds report back to this instance. The superclass is typed with the base presenter,
 * and getPresenter casts to P.
 */
public abstract class ConversationActivity<P extends ConversationPresenterImpl> extends
    ForegroundActivity<ConversationPresenterImpl> implements IContralPanel,
    ConversationAdapter.IMessageHandler,
    ConversationControlPanelView.IConversationPannel {

  /**
   * 聊天页面 公用view
   */
  protected AppCompatImageView rightImage;
  protected ConstraintLayout sayHelloLayout;
  ConversationToolBar toolBar;
  UserNameView leftTitle;
  ConversationControlPanelView controlPanel;
  VoiceView voiceView;
  protected AppCompatTextView sayHelloText;
  protected GiftGuideView giftGuideView;
  SmartRefreshLayout refreshLayout;
  RecyclerView recyclerView;
  RelativeLayout rootView;
  LinearLayout panelRoot;

  protected LinearLayoutManager layoutManager;
  /**
   * 用于视频的播放和开始的控制
   */
  PLVideoLifeManager videoLifeManager;

  // 录音工具类
  private AudioRecorderUtils audioRecorder;
  /**
   * Created once in setupAdapter. On later intents it is reused, and only its chat target and
   * filter text are updated.
   */
  protected ConversationAdapter adapter;
  /**
   * Defaults to a private chat. markConversationRead maps only the private, system and group
   * values to a read call; any other value skips it.
   */
  int conversationType = Values.CONVERSATION_PRIVATE;
  /**
   * Empty until handleIntent sets it. Notification cancel, draft save, the enter event and the
   * provider id are all skipped while it is empty, but refreshMessageEvent and
   * getVideoImageMessage call equals on it, so it must stay non-null.
   */
  String targetId = "";
  /**
   * The backing list given to the adapter constructor and passed to every presenter call that
   * inserts, updates or refreshes messages.
   */
  protected List<DisplayMessage> messages = new ArrayList<>();
  /**
   * Paging cursor: the sent time of the oldest loaded message, which the refresh listener passes
   * to loadMessagesPage.
   */
  protected long lastSentTime = 0;
  /**
   * While true, the next onMessagesLoaded scrolls to the end and calls onScrolledToBottom, then
   * clears the flag.
   */
  protected boolean firstLoad = true;
  /**
   * Read in onResume and set to true by a successful permission request; recording starts only
   * when both are true.
   */
  private boolean hasRecordPermission = false, hasStoragePermission = false;

  /**
   * reloading is true for a full load from loadMessages and false for a pull-to-refresh page.
   * onMessagesLoaded clears the adapter data only in the first case.
   */
  protected boolean loading = false, canRefresh = true, sending = false, reloading = false;

  // 标识是否已经请求过录音权限
  private boolean recordPermissionRequested = false;

  private boolean hasAllPermissions() {
    return hasRecordPermission && hasStoragePermission;
  }

  /**
   * The window coordinates of the last ACTION_DOWN, which isTapInside compares with the ACTION_UP
   * point to tell a tap from a drag.
   */
  float touchDownX, touchDownY;

  // 录音状态监听器
  private AudioRecorderUtils.OnAudioStatusUpdateListener audioStatusListener =
      new AudioRecorderUtils.OnAudioStatusUpdateListener() {
        // Level updates during recording are ignored.
        @Override
        public void onAmplitude(double db, long duration) {

        }

        /**
         * 录音结束，输出录音音频文件路径
         *
         * @param filePath 录音文件路径
         * @param duration 录音时长
         */
        @Override
        public void onRecordingFinished(String filePath, long duration) {
          // Called by the recorder after a stop completes. The presenter adds the voice message to
          // the shared list and sends it, and the greeting is hidden like on every other send
          // path.
          LogUtil.log("stop voice");
          getPresenter().sendVoiceMessage(conversationType, targetId, getSenderInfo(), filePath,
              duration, adapter, layoutManager, messages);
          hideSayHello();
        }
      };

  /**
   * Called once after the first loaded page has been scrolled to the end.
   */
  abstract void onScrolledToBottom();

  /**
   * A full reload: it resets the cursor to 0 and sets reloading, so onMessagesLoaded replaces the
   * list instead of prepending to it.
   */
  protected void loadMessages() {
    reloading = true;
    lastSentTime = 0;
    presenter.loadMessages(lastSentTime, conversationType, targetId, shouldFetchHistory());
    LogUtil.info("mira_conversation", "start get message list");
  }

  /**
   * An unchecked cast of the inherited presenter to this subclass's presenter type.
   */
  P getPresenter() {
    return (P) presenter;
  }

  /**
   * A hook that runs after each loaded batch is inserted and before the adapter is redrawn.
   */
  abstract void onMessagesChanged();

  protected void hideSayHello() {
    sayHelloText.setVisibility(View.GONE);
    sayHelloLayout.setVisibility(View.GONE);
  }

  /**
   * Runs on creation and on every new intent. It clears and rebinds the list, restores a saved
   * draft for targetId, then asks the subclass to load conversation info and toolbar actions.
   */
  public void initConversation() {
    setupAdapter();
    String draft = CommonConstants.DRAFT_MAP.get(targetId);
    if (!TextUtils.isEmpty(draft)) {
      controlPanel.setDraftContent(draft);
    } else {
      leftTitle.setCursorVisible(false);
    }
    // Puts the cursor at a far-future instant before any page arrives. Each loaded batch
    // overwrites it, and loadMessages resets it to 0.
    lastSentTime = new Date(2100, 12, 12).getTime();
    loadConversationInfo();
    updateToolbarActions();
  }

  /**
   * The order matters here. handleIntent must set targetId before the notification cancel and
   * initConversation, and bindViews must run before PLVideoLifeManager takes recyclerView and
   * before the toolbar, panel and voice setup use the bound fields.
   */
  public void setupActivity() {
    handleIntent(getIntent());
    if (!TextUtils.isEmpty(targetId)) {
      NotificationUtil.getInstance().cancelNotification(targetId);
    }
    bindViews();
    videoLifeManager = new PLVideoLifeManager(recyclerView);
    videoLifeManager.registerScrollListener();
    setupToolBar();
    initControlPanel();
    controlPanel.setContralPanelListener(this);
    // The soft-keyboard helper is attached to panelRoot on every device model except this one.
    if (!"vivo Y51A".equals(Build.MODEL)) {
      SoftHideKeyBoardUtil.attach(ConversationActivity.this, panelRoot);
    }
    // Registered here and unregistered in onDestroy; every @Subscribe handler below runs on the
    // main thread.
    EventBus.getDefault().register(this);
    setupVoiceView();
    // Read before initConversation, so translations started by the first load use the user's
    // language.
    translateLanguage = UserManager.getInstance().getUserInfo().getTransLanguage();
    firstLoad = true;
    initConversation();
  }

  /**
   * Builds the layout manager and adapter only on the first call, and empties messages so a
   * previous conversation's items do not remain.
   */
  private void setupAdapter() {
    if (layoutManager == null) {
      layoutManager = new ConverstionLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);
    }
    if (messages != null) {
      messages.clear();
    }
    if (adapter == null) {
      adapter = new ConversationAdapter(messages, getSenderInfo(), conversationType, this);
      adapter.bindToRecyclerView(recyclerView);
    } else {
      adapter.setChatTarget(getSenderInfo(), conversationType);
    }
    adapter.setFilterText(targetId);
    adapter.notifyDataSetChanged();
    refreshLayout.setEnableLoadMore(false);
    // Pull-to-refresh asks for 10 messages before lastSentTime and clears reloading, so that page
    // is prepended rather than replacing the list.
    refreshLayout.setOnRefreshListener((OnRefreshListener) ref -> {
      reloading = false;
      presenter.loadMessagesPage(lastSentTime, conversationType, targetId, 10,
          shouldFetchHistory());
    });
  }

  /**
   * Takes the sent time of the item at index 0, which is the oldest shown message because loaded
   * pages are inserted at the top. An empty list keeps the current cursor.
   */
  public void updateLastSentTime() {
    if (adapter.getData() != null && adapter.getData().size() > 0) {
      lastSentTime = adapter.getData().get(0).getSentTime();
    }
  }

  /**
   * Finishes first, then saves the panel's draft under targetId; with an empty targetId nothing is
   * saved.
   */
  public void exitConversation() {
    LogUtil.info("tomas", "left_finish");
    finish();
    if (!TextUtils.isEmpty(targetId)) {
      controlPanel.saveDraft(targetId);
    }
  }

  /**
   * Entering a different conversation closes this screen. Events with an empty id, or with this
   * screen's own id, leave it open; that includes the event postEnterEvent sends.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void addEmoji(EnterConverationEvent addEmojiEvent) {
    String conversationId = addEmojiEvent.getConversationId();
    if (!(TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(targetId))) {
      if (!conversationId.equals(targetId)) {
        finish();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void EmojiKeyEvent(EmojiKeyEvent event) {
    // Delete-key events from the emoji keyboard go to the panel's text input.
    controlPanel.deleteChar(event.getKeyCode());
  }

  /**
   * Announces this conversation so that any other open conversation screen with a different id
   * finishes itself.
   */
  protected void postEnterEvent() {
    if (!TextUtils.isEmpty(targetId)) {
      EnterConverationEvent event = new EnterConverationEvent();
      event.setConversationId(targetId);
      EventBus.getDefault().post(event);
    }
  }

  /**
   * 关闭软键盘
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // ACTION_DOWN records where the gesture began and clears the adapter's load-finished flag for
    // the new gesture.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      touchDownX = ev.getX();
      touchDownY = ev.getY();
      if (adapter != null) {
        adapter.setLoadFinished(false);
      }
    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
      // A tap on the message list, not a drag, closes the keyboard, text selection mode and bottom
      // panel. It does not do this if the adapter set its load-finished flag during the gesture.
      if (isTapInside(refreshLayout, ev) && !adapter.isLoadFinished()) {
        KeyboardUtils.hideSoftInput(ConversationActivity.this);
        controlPanel.stopTextActionMode();
        controlPanel.hideBottomContainer();
        onPanelClosed();
      }
      // Cleared at the end of every gesture, so the flag only affects the gesture in which it was
      // set.
      adapter.setLoadFinished(false);
    }
    // The event always goes on to normal dispatch; this method never consumes it.
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onSendText(String text) {
    return sendTextMessage(text);
  }

  /**
   * Hides the greeting and returns the presenter's result, which onSendText passes back to the
   * control panel.
   */
  public boolean sendTextMessage(String msg) {
    hideSayHello();
    return getPresenter().sendMessage(conversationType, targetId, getSenderInfo(), msg, adapter,
        layoutManager, messages);
  }

  @Override
  public void onBackPressed() {
    // Back runs the default handling, then saves the draft, as exitConversation does.
    super.onBackPressed();
    if (!TextUtils.isEmpty(targetId)) {
      controlPanel.saveDraft(targetId);
    }
  }


  /**
   * ***********************文本翻译*******************
   */

  /**
   * 语言code
   */
  private String translateLanguage;
  /**
   * These are parallel lists: index i of each describes the same untranslated text message.
   * onMessagesLoaded fills them and translatePending sends them.
   */
  private List<Integer> untranslatedIds = new ArrayList<>();
  private List<String> untranslatedContents = new ArrayList<>();

  /**
   * Sends one text message for translation. The callback finds the adapter item with the same
   * message id and redraws only that row.
   */
  protected void translateMessage(DisplayMessage message) {
    ImTextBean content = (ImTextBean) message.getContent();
    MessageTranslator.getInstance()
        .translate(message.getMessageId(), content.content, translateLanguage,
            new IMsgTranslate() {
              @Override
              protected void onTranslatedList(int[] messageIds, String[] transResults) {
                for (int i = 0; i < adapter.getData().size(); i++) {
                  // Only the first id in the result is matched, and the loop stops at the first
                  // hit.
                  if (messageIds[0] == adapter.getData().get(i).getMessageId()) {
                    adapter.getData().get(i).setTranslateContent(transResults[0]);
                    adapter.notifyItemChanged(i);
                    break;
                  }
                }
                // The callback removes itself from the translator after one result.
                MessageTranslator.getInstance().removeListener(this);
              }

              @Override
              protected void onTranslated(int[] messageId, String transResult) {
                for (int i = 0; i < adapter.getData().size(); i++) {
                  if (messageId[0] == adapter.getData().get(i).getMessageId()) {
                    adapter.getData().get(i).setTranslateFailed();
                    adapter.notifyItemChanged(i);
                    break;
                  }
                }
                MessageTranslator.getInstance().removeListener(this);
              }
            });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    setContentView(R.layout.message_activity_conversation);
    BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    BarUtils.setStatusBarLightMode(this, true);
    // Runs after setContentView, because setupActivity binds views by id.
    setupActivity();
  }

  @Override
  protected void onDestroy() {
    // Teardown mutes room audio, detaches the presenter, drops pending voice-view callbacks and
    // releases cached GIF video views. It then marks the conversation read and unregisters from
    // EventBus.
    RoomManager.getInstance().muteRoomAudio();
    if (presenter != null) {
      presenter.detachView();
    }

    if (voiceView != null && voiceView.getHandler() != null) {
      voiceView.getHandler().removeCallbacksAndMessages(null);
    }
    GifVideoViewCacheManager.releaseAll();
    videoLifeManager = null;
    markConversationRead();
    EventBus.getDefault().unregister(this);
    ConversationProvider.getInstance().setNotifyEnabled(true);
    super.onDestroy();
  }

  /**
   * Reuses this instance for another target. It re-reads the intent, sets firstLoad again so the
   * next load scrolls to the end, and rebuilds the list. Views and the EventBus registration from
   * setupActivity stay as they are.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
    firstLoad = true;
    initConversation();
  }

  @Override
  public void onGroupMemberClick(GroupChatMember info) {
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Both permission flags are re-read on every resume, so grants made elsewhere are picked up
    // before the next recording.
    hasStoragePermission = PermissionUtils
        .isGranted("android.permission.WRITE_EXTERNAL_STORAGE");
    hasRecordPermission = PermissionUtils.isGranted("android.permission.RECORD_AUDIO");
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (!TextUtils.isEmpty(targetId)) {
      // While the screen is started, the provider is told which conversation is on screen; onStop
      // clears it.
      ConversationProvider.getInstance().setConversationId(targetId);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void otherUserInfoChanged(UserChangeEvent event) {
    // The presenter updates matching senders in the list, then the subclass refreshes its own
    // views for the same ids.
    presenter.refreshSenderInfo(event.getUserIds(), adapter, messages);
    refreshUserInfo(event.getUserIds());
  }

  /**
   * **********************滚动到底部*********************
   */
  @Override
  public void scrollToBottom() {
    if (layoutManager != null) {
      // messages.size() is one past the last index; this value is passed to scrollToPosition here
      // and elsewhere to reach the end of the list.
      layoutManager.scrollToPosition(messages.size());
    }
  }

  /**
   * **********************接受新消息*********************
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void refreshMessageEvent(GetMessageEvent event) {
    Log.d("mira_conversation",
        "GetMessageEvent => message:" + event.displayMessage.getObjectName());
    // A message is accepted only when its getTargetId equals targetId and its message id is positive.
    if (targetId.equals(event.getTargetId()) && event.getMessageId() > 0) {
      // The subclass stores the message first. Then it is appended, its effect is handled, and the
      // conversation is marked read.
      saveMessage(event.displayMessage);
      receiveMessage(event.displayMessage);
      presenter.handleEffectMessage(conversationType, true, event.displayMessage);
      presenter.markConversationRead(conversationType, targetId);
    }
  }

  @Override
  protected void onStop() {
    // Cleared before super.onStop, so the provider no longer has this conversation set as current.
    ConversationProvider.getInstance().setConversationId(null);
    super.onStop();
    // Any exception thrown while releasing the voice player is swallowed.
    try {
      VoicePlayerUtil.getInstance().release();
    } catch (Exception e) {

    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void sendGifMessage(SendGifEvent event) {
    // Sends to this screen's conversation using the shared adapter and list, then hides the
    // greeting.
    getPresenter()
        .sendGifEvent(conversationType, targetId, getSenderInfo(), event, adapter, layoutManager,
            messages);
    hideSayHello();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void sendStickypngMessage(SendStickerPngEvent pngEvent) {
    hideSayHello();
    // A ready sticker is sent as a card message with its name. Otherwise it goes as a sticker
    // message with width, height and display size.
    if (pngEvent.isStickerReady()) {
      getPresenter()
          .sendCardMessage(conversationType, targetId, getSenderInfo(), pngEvent.getStickerId(),
              pngEvent.getStickerPath(), pngEvent.getStickerName(), adapter, layoutManager, messages);
    } else {
      getPresenter()
          .sendStickerMessage(conversationType, targetId, getSenderInfo(), pngEvent.getStickerId(),
              pngEvent.getStickerPath(), pngEvent.getStickerWidth(), pngEvent.getStickerHeight(),
              pngEvent.getDisplaySize(), adapter, layoutManager, messages);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void userInfoChanged(UserInfoChangeEvent event) {
    // Only the current user's own id is refreshed when their profile changes.
    Set<Long> set = new HashSet<>();
    set.add(UserManager.getInstance().getUserInfo().userId);
    getPresenter().refreshSenderInfo(set, adapter, messages);
    refreshUserInfo(set);
  }

  /**
   * Lets the subclass persist a received message before it is shown.
   */
  abstract void saveMessage(DisplayMessage message);

  public void receiveMessage(DisplayMessage message) {
    appendMessage(message);
  }

  /**
   * Ignores null. Otherwise it releases provider resources, flags GIF content as
   * first-send-success, starts a translation for text that has none, adds the message at the end
   * and scrolls there.
   */
  public void appendMessage(DisplayMessage message) {
    Log.d("mira_conversation", "getReceivedMessageSuccess");
    if (message != null) {
      adapter.releaseProviders();
      if (message.getContent() instanceof ImGifBean) {
        message.setFirstSendSuccess(true);
      }
      if (message.getContent() instanceof ImTextBean && TextUtils
          .isEmpty(message.getTranslateContent())) {
        translateMessage(message);
      }
      adapter.addData(message);
      layoutManager.scrollToPosition(adapter.getData().size());
      adapter.notifyDataSetChanged();

    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void getRecallMessage(RecallMessageEvent messageEvent) {
    Log.d("mira_conversation", "chehui activity");
    DisplayMessage message = messageEvent.message;
    if (message == null) {
      return;
    }
    if (message.getTargetId().equals(targetId)) {
      adapter.releaseProviders();
      int messageIndex = -1;
      for (int i = 0; i < messages.size(); i++) {
        if (messages.get(i).getMessageId() == messageEvent.message.getMessageId()) {
          messageIndex = i;
          break;
        }
      }
      if (messageIndex != -1) {
        messages.set(messageIndex, messageEvent.message);
      }
      adapter.notifyDataSetChanged();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void getVideoImageMessage(MessageSendSuccessEvent messageEvent) {
    // There are three paths. A failed event that is not sending updates the message in place. A
    // failed event that is still sending is appended when it belongs to this target and has a
    // positive id. A success event goes to updateMessage with its payload.
    if (messageEvent.failed) {
      if (!messageEvent.sending) {
        getPresenter()
            .updateMessageInList(messageEvent.message, adapter, layoutManager, messages);
      } else {
        DisplayMessage message = messageEvent.message;
        if (targetId.equals(message.getTargetId()) && message.getMessageId() > 0) {
          appendMessage(message);
        }
      }
    } else {
      getPresenter()
          .updateMessage(messageEvent.message, messageEvent.payload, adapter, layoutManager,
              messages);
    }
  }

  /**
   * Receives one page from the presenter, inserts it at the top, queues untranslated texts and
   * scrolls to the end on the first load.
   */
  public void onMessagesLoaded(List<DisplayMessage> moreMessages) {
    LogUtil.info("mira_conversation", "get contactinfo success => message count:" + moreMessages.size());
    if (refreshLayout != null) {
      refreshLayout.finishRefresh();
    }
    if (reloading) {
      adapter.getData().clear();
    }
    // An empty page from pull-to-refresh means no older history, so refresh is disabled. An empty
    // full reload leaves refresh enabled.
    if ((moreMessages == null || moreMessages.size() == 0) && !reloading) {
      if (refreshLayout != null) {
        refreshLayout.setEnableRefresh(false);
      }
    }
    for (int i = 0; i < moreMessages.size(); i++) {
      DisplayMessage message = moreMessages.get(i);
      lastSentTime = message.getSentTime();
      // Each message is inserted at index 0 and becomes the new cursor. For a page [A, B, C], the
      // list starts C, B, A and lastSentTime holds C's time.
      adapter.addData(0, message);
      // Only text messages with no translation and translate status 0 are queued, and they are
      // sent together as one batch.
      if (message.getContent() instanceof ImTextBean && TextUtils
          .isEmpty(message.getTranslateContent()) && message.getTranslateStatus() == 0) {
        ImTextBean content = (ImTextBean) message.getContent();
        untranslatedIds.add(message.getMessageId());
        untranslatedContents.add(content.content);
      }
    }
    if (untranslatedIds.size() > 0) {
      translatePending();
    }
    onMessagesChanged();
    adapter.notifyDataSetChanged();
    // The scroll to the end and onScrolledToBottom happen only for the first page after creation
    // or a new intent.
    if (firstLoad) {
      layoutManager.scrollToPosition(messages.size());
      firstLoad = false;
      onScrolledToBottom();
    }
  }

  /**
   * The sender info given to the adapter and to every presenter send call.
   */
  abstract Object getSenderInfo();

  /**
   * Copies the queued ids and texts into arrays with matching indexes and sends them as one batch;
   * result j belongs to messageIds[j]. Every adapter item is checked against every id, so each
   * item whose id matches gets its translation.
   */
  protected void translatePending() {
    int[] msgIds = new int[untranslatedIds.size()];
    String[] contents = new String[untranslatedContents.size()];
    untranslatedContents.toArray(contents);
    for (int i = 0; i < untranslatedIds.size(); i++) {
      msgIds[i] = untranslatedIds.get(i);
    }
    MessageTranslator.getInstance()
        .translateBatch(msgIds, contents, translateLanguage, new IMsgTranslate() {
          @Override
          protected void onTranslatedList(int[] messageIds, String[] transResults) {
            for (int i = 0; i < adapter.getData().size(); i++) {
              for (int j = 0; j < messageIds.length; j++) {
                if (messageIds[j] == adapter.getData().get(i).getMessageId()) {
                  adapter.getData().get(i).setTranslateContent(transResults[j]);
                  adapter.notifyItemChanged(i);
                }
              }
            }
            MessageTranslator.getInstance().removeListener(this);
          }

          @Override
          protected void onTranslated(int[] messageId, String transResult) {
            for (int i = 0; i < adapter.getData().size(); i++) {
              for (int j = 0; j < messageId.length; j++) {
                if (messageId[j] == adapter.getData().get(i).getMessageId()) {
                  adapter.getData().get(i).setTranslateFailed();
                  adapter.notifyItemChanged(i);
                }
              }
            }
            MessageTranslator.getInstance().removeListener(this);
          }
        });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void sendMediasMessage(SendImagesEvent imagesEvent) {
    // Sends the chosen media list to this conversation and hides the greeting.
    getPresenter()
        .sendMediaContents(conversationType, targetId, getSenderInfo(), imagesEvent.getMediaList(),
            adapter, layoutManager, messages);
    hideSayHello();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void sendImagesMessage(TransmitOthersEvent othersEvent) {
    // Forwarding takes its targets from the event; the presenter gets no conversationType or
    // targetId here.
    getPresenter().forwardMessages(getSenderInfo(), othersEvent.getTransmitList(), adapter,
        layoutManager, messages);
  }

  public void finishRefresh() {
    if (refreshLayout != null) {
      refreshLayout.finishRefresh();
    }
  }

  public void refreshItem(int pos) {
    adapter.notifyItemChanged(pos);
  }

  /**
   * Ignores an empty list. It scans from the end and stops at the first id match; only image and
   * video content hold progressInt, and other content types are left unchanged.
   */
  public void updateProgress(DisplayMessage message, int progressInt) {
    if (messages == null || messages.size() == 0) {
      return;
    }
    LogUtil.debug("mira_conversation", "update progress");
    int messageId = message.getMessageId();
    for (int i = messages.size() - 1; i >= 0; i--) {
      DisplayMessage m = messages.get(i);
      if (messageId == m.getMessageId()) {
        if (m.getContent() instanceof ImImageBean) {
          ((ImImageBean) m.getContent()).progressInt = progressInt;
          adapter.notifyItemChanged(i);
        } else if (m.getContent() instanceof ImVideoBean) {
          ((ImVideoBean) m.getContent()).progressInt = progressInt;
          adapter.notifyItemChanged(i);
        }
        break;
      }
    }
  }

  public void setPanelShown(boolean showPanel) {
    // Lets the control panel reset its input for a shown or hidden panel.
    controlPanel.resetInput(showPanel);
  }

  /**
   * True only when the up point lies inside the view's window rectangle and moved less than 5 px
   * on each axis since ACTION_DOWN. For a view at (0, 200) of size 1080×1500, a down at (502, 803)
   * and an up at (500, 800) give true.
   */
  private boolean isTapInside(View panelView, MotionEvent event) {
    if (panelView != null) {
      int top = 0;
      int bottom = 0;
      int left = 0;
      int right = 0;
      int[] leftTop = {0, 0};
      // 获取控件在窗口中的位置
      panelView.getLocationInWindow(leftTop);
      left = leftTop[0];
      top = leftTop[1];
      bottom = top + panelView.getHeight();
      right = left + panelView.getWidth();
      // The comparisons are strict, so a point exactly on an edge counts as outside.
      if (event.getX() > left && event.getX() < right
          && event.getY() > top && event.getY() < bottom) {
        if (Math.abs(touchDownX - event.getX()) < 5
            && Math.abs(touchDownY - event.getY()) < 5) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void onMessageAction(DisplayMessage message) {
    // The message action on an item resends it through the presenter.
    getPresenter()
        .resendMessage(conversationType, targetId, getSenderInfo(), message, adapter, layoutManager,
            messages);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void addEmoji(AddEmojiEvent addEmojiEvent) {
    // The emoji's toString text is appended to the panel input.
    controlPanel.appendText(addEmojiEvent.getEmoji().toString());
  }

  abstract void updateToolbarActions();

  @Override
  public void onInputShown() {
  }

  @Override
  public void onPanelOpened() {
  }

  @Override
  public void onPanelClosed() {
  }

  @Override
  public void onInputHidden() {
  }

  @Override
  public void onCardInfoClick(ImCardInfoBean cardMessage) {
    getPresenter().onCardInfo(cardMessage);
  }

  abstract void loadConversationInfo();

  abstract void setupRightButtons();

  abstract void handleIntent(Intent intent);

  /**
   * setupToolBar calls this with type 2 before setupRightButtons.
   */
  abstract void setRightIconType(int type);

  /**
   * Passed to both the full load and the paged refresh load.
   */
  abstract boolean shouldFetchHistory();

  abstract void initControlPanel();

  abstract void refreshUserInfo(Set<Long> set);

  abstract void resetVoiceUi();

  /**
   * Also makes the status bar translucent each time the base class asks for the color.
   */
  @Override
  protected int getStatusBarColorRes() {
    StatusBarUtil.setTranslucent(this);
    return R.color.common_color_primary;
  }

  /**
   * Converts the int conversationType to the presenter's conversation type enum for the read call.
   */
  private void markConversationRead() {
    if (conversationType == Values.CONVERSATION_PRIVATE) {
      getPresenter()
          .markConversationRead(DisplayConversation.DisplayConversationType.PRIVATE, targetId);
    } else if (conversationType == Values.CONVERSATION_SYSTEM) {
      getPresenter()
          .markConversationRead(DisplayConversation.DisplayConversationType.SYSTEM, targetId);
    } else if (conversationType == Values.CONVERSATION_GROUP) {
      getPresenter()
          .markConversationRead(DisplayConversation.DisplayConversationType.GROUP, targetId);
    }
  }

  private ConversationToolBar findToolBar() {
    return findViewById(R.id.conversation_toolbar);
  }

  /**
   * Needs bindViews to have set toolBar. It takes the title view and the second right image from
   * the toolbar, then lets the subclass choose the icon and the right buttons.
   */
  protected void setupToolBar() {
    toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.common_color_primary));
    leftTitle = toolBar.getLeftTitle();
    toolBar.getLeftTitle().setTextColor(0xFF212121);
    rightImage = toolBar.getRightImage2();
    setRightIconType(2);
    setupRightButtons();
  }

  /**
   * Record limits come from the common config. The view is attached to rootView with a 60 dp size,
   * and the listener below drives the recorder.
   */
  private void setupVoiceView() {
    voiceView.setMinRecordTime(
        ConfigManager.getInstance().getConfigInfo().commonConfig.audioMinSecond);
    voiceView.setMaxRecordTime(
        ConfigManager.getInstance().getConfigInfo().commonConfig.audioMaxSecond);
    voiceView.attachToRoot(this, rootView, SizeUtils.dp2px(60), controlPanel);
    voiceView.setRecordListener(new VoiceView.RecordListener() {
      @Override
      public void onRecordStart() {
        if (hasAllPermissions()) {
          LogUtil.log("start record voice");
          // 开始录音
          RoomManager.getInstance().unmuteRoomAudio();
          // The list gets 30 dp of bottom padding while recording; each end path (too short,
          // finish, cancel) sets it back to 0.
          recyclerView.setPadding(0, 0, 0, DensityUtil.dpToPx(ConversationActivity.this, 30));
          layoutManager.scrollToPosition(messages.size());
          // Any voice playback is stopped before the microphone is used.
          VoicePlayerUtil.getInstance().release();
          // The recorder is created lazily on the first permitted recording and reused after that.
          if (audioRecorder == null) {
            audioRecorder = new AudioRecorderUtils();
            audioRecorder.setStatusUpdateListener(audioStatusListener);
          }
          audioRecorder.startRecording();
        } else {
          // Marks that this press asked for permissions, so onRecordTooShort skips its toast for
          // the same gesture.
          recordPermissionRequested = true;
          PermissionHelper permissionHelper = new PermissionHelper(ConversationActivity.this);
          permissionHelper.setPermissionSuccessListener(result -> {
            hasRecordPermission = true;
            hasStoragePermission = true;
          });
          permissionHelper.requestPermissions("android.permission-group.MICROPHONE",
              "android.permission-group.STORAGE");
          // Resets the view so no recording goes on while permission is pending; the flags become
          // true only through the success listener.
          voiceView.reset();
        }
      }

      @Override
      public void onRecordTooShort() {
        RoomManager.getInstance().muteRoomAudio();
        recyclerView.setPadding(0, 0, 0, 0);
        LogUtil.log("voice too short");
        // The too-short toast appears only when this gesture did not start a permission request.
        if (!recordPermissionRequested) {
          ToastUtil.showToast(ConversationActivity.this,
              getString(R.string.common_time_to_short)); // 时间太短
        }
        if (audioRecorder != null) {
          audioRecorder.cancelRecording();
        }
        recordPermissionRequested = false;
      }

      @Override
      public void onRecordFinish() {
        RoomManager.getInstance().muteRoomAudio();
        recyclerView.setPadding(0, 0, 0, 0);
        recordPermissionRequested = false;
        LogUtil.log("finish record voice");
        if (audioRecorder != null) {
          // The stop is posted 500 ms later on voiceView; the resulting file reaches
          // onRecordingFinished above, which sends it.
          voiceView.postDelayed(() -> audioRecorder.stopRecording(), 500);
        }
      }

      @Override
      public void onRecordCancel() {
        RoomManager.getInstance().muteRoomAudio();
        recyclerView.setPadding(0, 0, 0, 0);
        recordPermissionRequested = false;
        LogUtil.log("cancel record voice");
        if (audioRecorder != null) {
          audioRecorder.cancelRecording();
        }
      }

      @Override
      public void onRecordBlocked() {
        // The subclass decides how the voice UI is restored when recording is blocked.
        resetVoiceUi();
      }
    });
  }

  /**
   * Must run before setupToolBar, setupVoiceView and setupAdapter, which all use these fields. It
   * also connects the control panel and the toolbar's left click to this screen.
   */
  protected void bindViews() {
    toolBar = findToolBar();
    controlPanel = findViewById(R.id.control_panel);
    voiceView = findViewById(R.id.bt_voice);
    sayHelloText = findViewById(R.id.tv_say_hello);
    sayHelloLayout = findViewById(R.id.cl_say_hello);
    ConstraintLayout freeMessageLayout = findViewById(R.id.free_message_layout);
    giftGuideView = findViewById(R.id.gift_guide_view);
    refreshLayout = findViewById(R.id.srl);
    recyclerView = findViewById(R.id.rv);
    LinearLayout content = findViewById(R.id.content_layout);
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    rootView = findViewById(R.id.conversation_rootview);
    rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);//顶部留出状态栏高度
    panelRoot = findViewById(R.id.panel_root);
    controlPanel.setActivity(this);
    controlPanel.setConversationPannelListener(this);
    toolBar.setLeftClickListener(v -> exitConversation());
  }

  /**
   * The counterpart of hideSayHello, which every send path calls.
   */
  protected void showSayHello() {
    sayHelloText.setVisibility(View.VISIBLE);
    sayHelloLayout.setVisibility(View.VISIBLE);
  }

}
