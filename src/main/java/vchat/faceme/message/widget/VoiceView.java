/*
 * Press-and-hold voice-record button that draws its own tip, status and progress overlays inside a
 * host RelativeLayout and reports how each gesture ends through RecordListener. attachToRoot must
 * run before any touch: it creates the overlay views, adds them to the root and lays out the tip
 * 300 ms later. onTouchEvent drives the press state held in state. A down arms a 600 ms delayed
 * MyRunnable, which starts the countdown and shows progress. Dragging above the view toggles
 * cancel mode, and the up event chooses between the tap tip, cancel, too-short or finish. Every
 * down and move recomputes overlay margins from the touch point in updateLayoutMargins, and reset
 * hides the overlays and stops the countdown.
 */
package vchat.faceme.message.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.DensityUtil;

import rx.Subscriber;

import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.R;

public class VoiceView extends AppCompatImageView {
    /**
     * Value 3 keeps the ACTION_UP that follows an automatic finish from reporting a second result,
     * because ACTION_UP only calls the listener when state is 1.
     */
    private int state = -1;// 特指按下的状态：0为称已经按下，1为成功触发长按，-1为已释放或者未初始状态,3 为录音自动完成
    private int baseMargin;
    /**
     * Negative because it is compared with MotionEvent.getY(), which is relative to this view's
     * top. A value below -50dp means the finger is more than 50dp above the button.
     */
    private int cancelThreshold = -SizeUtils.dp2px(50);// 上滑距离threshold
    private long pressStartTime;// 记录按下的时间
    /**
     * Stays null until attachToRoot sets it, and onTouchEvent throws while it is null.
     */
    private Context context;
    private TextView holdTipView, statusText, arrowView;
    private int tipWidth;
    private RelativeLayout rootLayout;
    private Subscriber countDownSubscriber;
    private View anchorView;
    private Runnable pressRunnable;
    private Runnable hideTipsRunnable;//隐藏提示的runnable
    private RecordListener recordListener;
    private RecordProgressView recordProgressView;
    private RecordDeleteProgressView deleteProgressView;
    private ImageView deleteIcon;

    /**
     * These sizes are converted to pixels once, when the view is constructed.
     */
    private int progressSize = SizeUtils.dp2px(80);// 录音进度大小 80dp
    private int progressMarginX = SizeUtils.dp2px(230);
    private int deleteMarginX = SizeUtils.dp2px(249);
    private int deleteSize = SizeUtils.dp2px(44);
    private int progressMarginBottom = SizeUtils.dp2px(100);
    private int bottomBase = SizeUtils.dp2px(230);
    /**
     * Works out to 150dp.
     */
    private int deleteMarginBottom = bottomBase - SizeUtils.dp2px(80);
    /**
     * In seconds, and truncated to int when handed to the countdown.
     */
    private float maxRecordTime = 20;//最大录音时长
    private int autoSendThreshold = 10;//剩余10s自动发送
    /**
     * In seconds, and compared against the hold time measured after the 600 ms long-press delay.
     */
    private float minRecordTime = 3;//最小录音时长 3秒

    /**
     * Filled by getLocationOnScreen. Index 1 is then shifted up by a fixed dp offset before
     * margins are derived from it.
     */
    int[] screenLocation = new int[2];
    int[] windowLocation = new int[2];
    private int rootBottom;
    private float touchX;
    private float touchY;
    private boolean isCancelling = false;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public VoiceView(Context context) {
        super(context);
    }

    // 初始化取消状态的进度视图
    private void initDeleteProgressView() {
        // Starts hidden. refreshCancelState shows it in place of the normal progress view while
        // the finger is in the cancel zone.
        deleteProgressView = new RecordDeleteProgressView(context);
        deleteProgressView.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(progressSize, progressSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (DensityUtil.isRtl()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = progressMarginX;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = progressMarginX;
        }
        // When attachToRoot calls this, rootBottom and screenLocation still hold 0 because
        // layoutTips has not run yet. The margin is then deleteMarginBottom - baseMargin (150dp -
        // baseMargin), and updateLayoutMargins replaces it on each touch.
        layoutParams.bottomMargin = rootBottom - screenLocation[1] + deleteMarginBottom - baseMargin;
        rootLayout.addView(deleteProgressView, layoutParams);
    }

    private void initStatusText() {
        statusText = new TextView(context);
        statusText.setHeight(SizeUtils.dp2px(28));
        statusText.setBackgroundColor(Color.parseColor("#1B546dff"));
        statusText.setTextColor(Color.parseColor("#333333"));
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        statusText.setVisibility(GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(28));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Only the first placement. updateLayoutMargins recomputes this margin from the anchor
        // height on each touch.
        layoutParams.bottomMargin = baseMargin;
        rootLayout.addView(statusText, layoutParams);
    }

    /**
     * Runs once, 300 ms after attachToRoot, and is the only place holdTipView and arrowView are
     * added to the root. Until it runs, updateLayoutMargins returns early.
     */
    private void layoutTips() {
        getLocationOnScreen(screenLocation);
        screenLocation[1] -= SizeUtils.dp2px(52);
        rootLayout.getLocationInWindow(windowLocation);
        rootBottom = windowLocation[1] + rootLayout.getHeight();//输入框所在的根布局的bottom位置
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The two 52dp terms cancel, so the tip's bottom sits 8dp above the button's top, measured
        // up from the screen bottom.
        tipsParams.bottomMargin = ScreenUtils.getScreenHeight() - screenLocation[1] - SizeUtils.dp2px(52) + SizeUtils.dp2px(8);
        if (DensityUtil.isRtl()) {
            tipsParams.rightMargin = SizeUtils.dp2px(28);
        } else {
            tipsParams.leftMargin = SizeUtils.dp2px(28);
        }
        tipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (DensityUtil.isRtl()) {
            tipsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            tipsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        rootLayout.addView(holdTipView, tipsParams);
        // INVISIBLE rather than GONE keeps the view measured, so its size is known before it is
        // first shown.
        holdTipView.setVisibility(View.INVISIBLE);

        //箭头位置
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(SizeUtils.dp2px(15), SizeUtils.dp2px(8));
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // screenLocation[1] was already reduced by 52dp, so this margin equals the screen height
        // minus the button top plus 52dp.
        arrowParams.bottomMargin = ScreenUtils.getScreenHeight() - screenLocation[1];
        rootLayout.addView(arrowView, arrowParams);
        arrowView.setVisibility(View.INVISIBLE);
        // The arrow's width is only known after measurement, so horizontal centring waits for this
        // callback.
        SizeUtils.forceGetViewSize(arrowView, new SizeUtils.OnGetSizeListener() {
            @Override
            public void onGetSize(View view) {
                tipWidth = view.getWidth();
                if (DensityUtil.isRtl()) {
                    arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // The RTL counterpart of the centring below, measured from the right edge: the
                    // screen width minus the button's right edge, plus half the button width,
                    // minus half the arrow width.
                    arrowParams.rightMargin = ScreenUtils.getScreenWidth() - screenLocation[0] - getWidth() + getWidth() / 2 - tipWidth / 2;
                } else {
                    //显示在中间位置
                    arrowParams.leftMargin = screenLocation[0] + getWidth() / 2 - tipWidth / 2;
                }
                arrowView.setLayoutParams(arrowParams);
            }
        });
    }

    private void initArrowView() {
        arrowView = new TextView(context);
        arrowView.setBackgroundResource(R.mipmap.message_icon_daosanjiao);
    }

    private void initHoldTipView() {
        holdTipView = new TextView(context);
        holdTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.message_icon_hold_voice);
        ImageSpan originImage = new ImageSpan(context, originBitmap);
        String equaling = context.getString(R.string.message_icon);
        String textViewText = context.getString(R.string.message_hold) + " " + equaling;
        SpannableString spannableString = new SpannableString(textViewText);
        // The span covers only the icon placeholder string, so the bitmap replaces that text and
        // the rest stays as plain text.
        spannableString.setSpan(originImage, textViewText.indexOf(equaling),
                textViewText.indexOf(equaling) + equaling.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holdTipView.setText(spannableString);
        // append keeps the span already set and adds the trailing text after the icon.
        holdTipView.append(" " + context.getString(R.string.message_send_voice));
        holdTipView.setTextColor(Color.WHITE);
        int padding = SizeUtils.dp2px(12);
        int paddingV = SizeUtils.dp2px(5);
        holdTipView.setPadding(padding, paddingV, padding, paddingV);
        holdTipView.setGravity(Gravity.CENTER_VERTICAL);
        holdTipView.setSingleLine(true);
        holdTipView.setMaxLines(1);
        holdTipView.setBackgroundResource(R.drawable.message_shape_record_tips);
    }

    /**
     * Called on every ACTION_DOWN and ACTION_MOVE, so the overlays follow the finger. It reuses
     * windowLocation from the last layoutTips call rather than re-reading it.
     */
    private void updateLayoutMargins() {
        getLocationOnScreen(screenLocation);
        screenLocation[1] -= SizeUtils.dp2px(60);
        rootBottom = windowLocation[1] + rootLayout.getHeight();//输入框所在的根布局的bottom位置
        RelativeLayout.LayoutParams tipsParams = (RelativeLayout.LayoutParams) holdTipView.getLayoutParams();
        // holdTipView only has layout params once layoutTips has added it. Until then, none of the
        // overlay margins below are updated.
        if (tipsParams == null){
            return;
        }
        // The 60dp terms cancel, leaving the root bottom minus the button top, plus 8dp. The tip
        // therefore sits 8dp higher than the arrow, whose margin is the same value without the
        // 8dp.
        tipsParams.bottomMargin = rootBottom - screenLocation[1] - SizeUtils.dp2px(60) + SizeUtils.dp2px(8);
        holdTipView.setLayoutParams(tipsParams);

        //重设箭头
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        arrowParams.bottomMargin = rootBottom - screenLocation[1] - SizeUtils.dp2px(60);
        arrowView.setLayoutParams(arrowParams);
        //录音状态文本
        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
        // Grows with the anchor's height beyond 116dp, so a taller anchor pushes the status bar
        // higher.
        statusParams.bottomMargin = rootBottom - screenLocation[1] + SizeUtils.dp2px(16) + (anchorView.getHeight() - SizeUtils.dp2px(116));
        statusText.setLayoutParams(statusParams);

        //取消状态的左右边界。
        RelativeLayout.LayoutParams deleteStatusParams = (RelativeLayout.LayoutParams) deleteIcon.getLayoutParams();
        if (DensityUtil.isRtl()) {
            // Shifts the icon toward the edge as the finger moves inward, and clamps it to fit on
            // screen. Example: deleteMarginX 498px and touchX 100 give 398. Any touchX of 498 or
            // more gives 0.
            deleteStatusParams.leftMargin = Math.min(deleteMarginX - Math.min((int) touchX, deleteMarginX), ScreenUtils.getScreenWidth() - deleteSize);
        } else {
            deleteStatusParams.rightMargin = Math.min(deleteMarginX - Math.min((int) touchX, deleteMarginX), ScreenUtils.getScreenWidth() - deleteSize);
        }
        deleteStatusParams.bottomMargin = rootBottom - screenLocation[1] + SizeUtils.dp2px(18) + (bottomBase - baseMargin);
        deleteIcon.setLayoutParams(deleteStatusParams);

        //正常录制状态的上下左右边界。
        RelativeLayout.LayoutParams recordStatusParams = (RelativeLayout.LayoutParams) recordProgressView.getLayoutParams();
        if (DensityUtil.isRtl()) {
            recordStatusParams.leftMargin = Math.min(progressMarginX - Math.min((int) touchX, progressMarginX), ScreenUtils.getScreenWidth() - progressSize);
        } else {
            recordStatusParams.rightMargin = Math.min(progressMarginX - Math.min((int) touchX, progressMarginX), ScreenUtils.getScreenWidth() - progressSize);
        }
        // Subtracting min(touchY, 40dp) raises the view as the finger goes above the button,
        // because touchY is negative there. Below the top, the drop is capped at 40dp.
        recordStatusParams.bottomMargin = rootBottom - screenLocation[1] + SizeUtils.dp2px(18) - baseMargin + progressMarginBottom - Math.min((int) touchY, SizeUtils.dp2px(40));
        recordProgressView.setLayoutParams(recordStatusParams);

        // 上滑取消时，换成了 cancel 的位置。
        RelativeLayout.LayoutParams deleteProgressParams = (RelativeLayout.LayoutParams) deleteProgressView.getLayoutParams();
        if (DensityUtil.isRtl()) {
            deleteProgressParams.leftMargin = Math.min(progressMarginX - Math.min((int) touchX, progressMarginX), ScreenUtils.getScreenWidth() - progressSize);
        } else {
            deleteProgressParams.rightMargin = Math.min(progressMarginX - Math.min((int) touchX, progressMarginX), ScreenUtils.getScreenWidth() - progressSize);
        }
        // The outer min keeps this margin at or below its touchY-free value. For any touchY of 0
        // or less, it stays at that value instead of rising with the finger.
        deleteProgressParams.bottomMargin = Math.min(rootBottom - screenLocation[1] + SizeUtils.dp2px(18) - baseMargin + deleteMarginBottom - (int) touchY, rootBottom - screenLocation[1] + SizeUtils.dp2px(18) - baseMargin + deleteMarginBottom);
        deleteProgressView.setLayoutParams(deleteProgressParams);
    }

    /**
     * Cancels any pending hide first, so repeated taps restart the 2-second window instead of
     * hiding early.
     */
    private void scheduleHideTips() {
        if (hideTipsRunnable != null) {
            mainHandler.removeCallbacks(hideTipsRunnable);
        }
        hideTipsRunnable = new Runnable() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTipsVisible(false);
                    }
                });
            }
        };
        mainHandler.postDelayed(hideTipsRunnable, 2000);
    }

    /**
     * Runs 600 ms after ACTION_DOWN. The state == 0 check makes it do nothing if the press already
     * ended or was cancelled before then.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            if (state == 0) {
                // Its subscription is kept so that reset and onDetachedFromWindow can stop it.
                countDownSubscriber = RxTools.countDown((int) maxRecordTime, new MyRxCountDown() {
                    @Override
                    public void onTick(int i) {
                        // Only values at or below autoSendThreshold replace the status text with
                        // the auto-send message. Earlier ticks leave the pressed text in place.
                        if (i <= autoSendThreshold) {
                            statusText.setText(String.format(context.getString(R.string.auto_send), i));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // reset hides the overlays first. Setting state to 3 afterwards means the
                        // eventual ACTION_UP sees state other than 1 and sends no second callback.
                        reset();
                        VoiceView.this.clearFocus();
                        VoiceView.this.state = 3;
                        if (recordListener != null) {
                            recordListener.onRecordFinish();
                        }
                    }
                });
                statusText.setText(context.getString(R.string.text_pressed));
                // From here, ACTION_MOVE checks the cancel zone, and ACTION_UP or ACTION_CANCEL
                // report a result.
                state = 1;
                setStatusTextVisible(true);
                setProgressVisible(true);
                if (recordListener != null) {
                    recordListener.onRecordStart();
                }
            }
        }
    }

    /**
     * Supplies empty onError and onStart, so the anonymous countdown above only implements onTick
     * and onComplete.
     */
    private abstract class MyRxCountDown implements RxTools.IRxCountDown {
        @Override
        public void onError() {
        }

        @Override
        public void onStart() {
        }
    }

    /**
     * Swaps between the cancel view and the pair of normal progress view plus delete icon. Only
     * one of the two is visible at a time.
     */
    private void refreshCancelState() {
        setDeleteVisible(isCancelling);
        setProgressVisible(!isCancelling);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the countdown and drops every pending runnable, including the long-press and
        // tip-hide ones, so neither fires after the view leaves the window.
        if (countDownSubscriber != null) {
            countDownSubscriber.unsubscribe();
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false from ACTION_DOWN makes the view receive no more events for this
                // gesture. No recording is armed, and the listener is only told it is blocked.
                if (RoomManager.getInstance().isJoined()){
                    if (recordListener!=null){
                        recordListener.onRecordBlocked();
                    }
                    return false;
                }
                if (context == null || rootLayout == null) {
                    throw new RuntimeException("请先调用initRootView方法");
                }
                touchX = event.getX();
                touchY = event.getY();
                updateLayoutMargins();
                state = 0;
                isCancelling = false;
                pressStartTime = System.currentTimeMillis();
                //延时600毫秒
                mainHandler.postDelayed(pressRunnable = new MyRunnable(), 600);
                break;
            case MotionEvent.ACTION_UP:
                long longPressDurationMs = System.currentTimeMillis() - pressStartTime;
                // A release under 600 ms means MyRunnable has not run yet, so removing it
                // guarantees recording never starts. The hold tip is shown instead.
                if (longPressDurationMs < 600) {//短按
                    if (pressRunnable != null) {
                        mainHandler.removeCallbacks(pressRunnable);
                    }
                    setTipsVisible(true);
                    scheduleHideTips();
                } else {//释放
                    reset();
                    if (recordListener != null) {
                        // Only a press that reached recording reports a result. A press in state 3
                        // has already finished through the countdown.
                        if (state == 1) {//说明原来是录制状态
                            if (isCancelling) {
                                //删除状态
                                recordListener.onRecordCancel();
                            } else if (System.currentTimeMillis() - pressStartTime - 600 < minRecordTime * 1000) {
                                // 录音时长短于最短时长
                                recordListener.onRecordTooShort();
                            } else {
                                //发送状态
                                recordListener.onRecordFinish();
                            }
                        }
                    }
                }
                // Set on every release, so the next ACTION_DOWN starts again from a clean state.
                state = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressRunnable != null) {
                    mainHandler.removeCallbacks(pressRunnable);
                }
                reset();
                if (recordListener != null && state == 1) {
                    recordListener.onRecordCancel();
                }
                state = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == 1) {
                    // Acts only when the finger crosses the threshold, so the text and view swap
                    // run once per crossing rather than on every move.
                    if (isCancelling != event.getY() < cancelThreshold) {
                        isCancelling = event.getY() < cancelThreshold;
                        statusText.setText(isCancelling ? context.getString(R.string.text_outside) : context.getString(R.string.text_pressed));
                        refreshCancelState();
                    }
                }
                touchX = event.getX();
                touchY = event.getY();
                updateLayoutMargins();
                break;
        }
        // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this view for the rest
        // of the gesture.
        return true;
    }

    /**
     * Read when the next countdown starts, so a change does not affect a recording already
     * running.
     */
    public void setMaxRecordTime(float maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void setMinRecordTime(float minRecordTime) {
        this.minRecordTime = minRecordTime;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public interface RecordListener {
        /**录音开始*/
        void onRecordStart();

        /**结束录音*/
        void onRecordFinish();

        /**录音取消*/
        void onRecordCancel();

        /**录音时间过短*/
        void onRecordTooShort();

        /**当前无法录音*/
        void onRecordBlocked();
    }

    /*取消状态的显示的背景图*/
    private void setDeleteVisible(boolean b) {
        deleteProgressView.setVisibility(b ? VISIBLE : GONE);
        if (b) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) recordProgressView.getLayoutParams();
            int bottomMargin = params1.bottomMargin;
        }
    }

    /*头部的的计时文案展示*/
    private void setStatusTextVisible(boolean b) {
        statusText.setVisibility(b ? VISIBLE : GONE);
    }

    private void initDeleteIcon() {
        deleteIcon = new ImageView(context);
        deleteIcon.setVisibility(GONE);
        deleteIcon.setScaleType(ImageView.ScaleType.CENTER);
        deleteIcon.setImageResource(R.mipmap.message_ic_chat_delete);
        deleteIcon.setBackgroundResource(R.drawable.message_shape_icon_chat_delete);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dp2px(44), deleteSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (DensityUtil.isRtl()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = deleteMarginX;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = deleteMarginX;
        }
        layoutParams.bottomMargin = bottomBase;
        rootLayout.addView(deleteIcon, layoutParams);
    }

    // 初始化录音进度视图
    private void initProgressView() {
        recordProgressView = new RecordProgressView(context);
        recordProgressView.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(progressSize, progressSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (DensityUtil.isRtl()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = progressMarginX;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = progressMarginX;
        }
        layoutParams.bottomMargin = progressMarginBottom;
        rootLayout.addView(recordProgressView, layoutParams);
    }

    /**
     * The delete icon is shown and hidden together with the normal progress view.
     */
    private void setProgressVisible(boolean b) {
        recordProgressView.setVisibility(b ? VISIBLE : GONE);
        deleteIcon.setVisibility(b ? VISIBLE : GONE);
    }

    /**
     * Does not change state. Callers set state themselves after calling it.
     */
    public void reset() {
        setStatusTextVisible(false);
        setProgressVisible(false);
        setDeleteVisible(false);
        if (countDownSubscriber != null) {
            countDownSubscriber.unsubscribe();
        }
    }

    /**
     * Must be called before the first touch. The init calls need context and rootLayout, and
     * onTouchEvent throws without them.
     */
    public void attachToRoot(Context context, RelativeLayout rootLayout, int baseMargin, View anchorView) {
        this.anchorView = anchorView;
        this.baseMargin = baseMargin;
        this.rootLayout = rootLayout;
        this.context = context;
        initHoldTipView();
        initArrowView();
        // layoutTips reads on-screen positions and heights that stay zero until a layout pass.
        // Deferring it gives that pass time to run.
        postDelayed(() -> layoutTips(), 300);
        initStatusText();
        initProgressView();
        initDeleteIcon();
        initDeleteProgressView();
    }

    public VoiceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The arrow and tip always change visibility together.
     */
    public void setTipsVisible(boolean b) {
        arrowView.setVisibility(b ? View.VISIBLE : View.GONE);
        holdTipView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public VoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
