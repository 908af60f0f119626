/*
 * Exercises the chat panel under Robolectric against the test backend. Most tests open a private
 * chat through openChat and act on one panel button. They then check both the receiver's inbox at
 * the backend and the SENT state in the sender's conversation list. The voice tests build
 * MotionEvents through touch and record, mixing main-looper idling with real sleeps because the
 * recorder times a press by wall clock. Three tests host a bare VoiceRecordButton in a plain
 * activity to watch its listener codes directly. The fields me and other are set by openChat and
 * read afterwards by the tests that call it.
 */
package vchat.faceme.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;
import com.kevin.core.imageloader.FaceImageView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.entity.GiftBean;
import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.im.ImTestSupport;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.picker.MediaStoreSupport;
import vchat.faceme.message.view.activity.ChatAlbumActivity;
import vchat.faceme.message.view.activity.PrivateConversationActivity;
import vchat.faceme.message.view.activity.RecordFragmentActivity;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.adapter.GiftAdapter;
import vchat.faceme.message.widget.VoiceRecordButton;
import vchat.common.widget.dialog.CommonDialog;
import vchat.common.widget.dialog.TipsDialog;
import vchat.video.v2.FaceVideo2Activity;

/** The chat panel's buttons beside the text box: voice, calls, album, camera, stickers and gifts. */
@RunWith(RobolectricTestRunner.class)
public class ChatPanelTest {

    /**
     * Only screens built through ChatTestSupport.started or open are closed here. The call screen
     * is torn down inside its own test, and voiceButton's host activity is not tracked.
     */
    @After
    public void closeScreens() {
        ChatTestSupport.closeOpened();
    }

    /**
     * Both users are assigned by openChat, so they hold values only in tests that called it. The
     * voiceButton tests leave them null.
     */
    private UserInfo me;
    private UserInfo other;

    /**
     * Each call makes two new users, whose names get a nanosecond suffix so repeated names do not
     * clash. It gives the sender credit, connects the sender to IM and routes to the conversation
     * screen with type 1 and the other user's ryId as targetId.
     */
    private PrivateConversationActivity openChat(String name) throws Exception {
        me = ChatTestSupport.user(name + "-me");
        other = ChatTestSupport.user(name + "-other");
        ImTestSupport.buy(me, 8001);
        ImTestSupport.connectAs(me);
        PrivateConversationActivity chat = ChatTestSupport.open(ChatTestSupport.route("/message/conversation/detail")
                .withInt("type", 1).withString("targetId", other.ryId));
        // Charge info arrives asynchronously, and the call and gift tests read the price and the
        // diamond balance from it. Returning before it is set would leave those reads null.
        ImTestSupport.waitFor(() -> chat.getChargeInfo() != null);
        return chat;
    }

    /** The user allowed the microphone, the camera and the storage before. */
    private static void granted() {
        // The voice, call, album and camera tests call this before opening the chat; the gift and
        // sticker tests do not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private static void touch(View view, int action, float y) {
        // The x coordinate is the view's horizontal centre, so only y decides whether the touch
        // falls inside the view. Down time and event time are both now, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                view.getWidth() / 2f, y, 0);
        // The event goes straight to this view rather than through its parents, and is recycled
        // afterwards because MotionEvent objects come from a pool.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The voice button held past the recorder's start, then moved to y and released there. */
    private static void record(View hold, float y) throws InterruptedException {
        // The press starts at the vertical centre, so the down is inside the button.
        touch(hold, MotionEvent.ACTION_DOWN, hold.getHeight() / 2f);
        // a press held 600 ms starts the recorder; the view times the whole press by the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Wall-clock time must pass as well. 600 ms of looper time plus 1700 ms of sleep makes a
        // press of about 2.3 s, and the voice test expects that to give a duration of at least 1.
        Thread.sleep(1700);
        // Moving before lifting puts the release at y. The centre keeps it on the button, while a
        // negative y such as minus 100 dp lands above it.
        touch(hold, MotionEvent.ACTION_MOVE, y);
        touch(hold, MotionEvent.ACTION_UP, y);
        // Another 500 ms lets the handlers posted on release run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A voice record button at the top of a panel 200 px down its screen; its events go to the list. */
    private static VoiceRecordButton voiceButton(List<Integer> events) {
        // A plain platform activity hosts the button, so these tests need no login, chat or
        // backend.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceRecordButton button = new VoiceRecordButton(activity, null);
        FrameLayout panel = new FrameLayout(activity);
        panel.addView(button);
        // -2 is WRAP_CONTENT for both sides. The 200 px top margin moves the panel down, so a
        // point 50 px above the button still has a positive screen y.
        FrameLayout.LayoutParams below = new FrameLayout.LayoutParams(-2, -2);
        below.topMargin = 200;
        activity.setContentView(panel, below);
        // Each int the listener reports is appended to the list, so tests assert the exact order
        // of codes.
        button.setRecordListener(events::add);
        // Idling runs the pending layout, so the button has a size and a screen location before it
        // is touched.
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    /**
     * Scans the conversation adapter's data for a message whose content is of this type and whose
     * status is SENT. It returns false on an empty list, or when every match has some other
     * status.
     */
    private static boolean shownSent(PrivateConversationActivity chat, Class<?> type) {
        for (DisplayMessage message : ((ConversationAdapter) ((RecyclerView) chat.findViewById(R.id.rv)).getAdapter()).getData()) {
            if (type.isInstance(message.getContent()) && message.getSentStatus() == DisplayMessage.DisplaySentStatus.SENT) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aVoiceHeldAndReleasedIsRecordedAndSent() throws Exception {
        granted();
        PrivateConversationActivity chat = openChat("voice");
        // record presses bt_voice in the middle, and this test also releases it there.
        View hold = chat.findViewById(R.id.bt_voice);

        record(hold, hold.getHeight() / 2f);

        JSONObject voice = ChatTestSupport.awaitInbox(other.ryId, "VOICE");
        // The check is a floor rather than an exact value because the press length comes from real
        // sleep plus looper idling.
        assertTrue(voice.toString(), voice.getInt("duration") >= 1);
        // Waiting on the list as well shows the sender's screen marks the voice message SENT, not
        // only that the backend received it.
        ImTestSupport.waitFor(() -> shownSent(chat, ImVoiceBean.class));
    }

    @Test
    public void aVoiceSlidUpIsDroppedAndTheNextOneHeldIsSent() throws Exception {
        granted();
        PrivateConversationActivity chat = openChat("voice-drop");
        View hold = chat.findViewById(R.id.bt_voice);
        // dp2px converts 100 dp to pixels at the test device's density; negated, the release lands
        // that far above the top of the button.
        float away = -SizeUtils.dp2px(100);

        record(hold, away);
        // This is checked as soon as the first record returns: a release off the button must not
        // show a sent voice message.
        assertFalse(shownSent(chat, ImVoiceBean.class));

        // A second press on the same view must still record and send after a dropped one.
        record(hold, hold.getHeight() / 2f);
        ChatTestSupport.awaitInbox(other.ryId, "VOICE");
    }

    @Test
    public void aVoiceCallFromTheChatIsConfirmedAtItsPriceAndPlaced() throws Exception {
        granted();
        PrivateConversationActivity chat = openChat("call");
        // The call button first shows a TipsDialog with the price, then a CommonDialog after OK;
        // both are reached through ShadowDialog.getLatestDialog.
        chat.findViewById(R.id.bt_voice_call).performClick();

        ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        // The text must contain the voice charge followed by a space, so a charge of 10 does not
        // match inside 100.
        assertTrue(price.getText().toString(), price.getText().toString().contains(chat.getChargeInfo().getVoice_charge_num() + " "));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // the device is on mobile data: the user agrees to calling over it
        ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        // The video call screen is built by hand from the next started intent, so it is not in
        // ChatTestSupport's list and this test tears it down itself.
        ActivityController<FaceVideo2Activity> call = Robolectric.buildActivity(FaceVideo2Activity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        JSONObject placed = ChatTestSupport.awaitInbox(other.ryId, "CALL");
        // call_type and call_from are compared as the strings the content JSON holds.
        assertEquals("0", placed.getString("call_type"));
        assertEquals("3", placed.getString("call_from"));
        // The hang_up id comes from the video module's R class, not this module's.
        call.get().findViewById(vchat.video.R.id.hang_up).performClick();
        call.pause().stop().destroy();
    }

    /**
     * The album loads on the shared AsyncTask threads, where each earlier start of the app in this
     * JVM left the Facebook SDK waiting for an ad-id service that never connects here.
     */
    private static void releaseAsyncTasks() {
        // Every live thread's stack is scanned, and a thread with that connection class in any
        // frame is interrupted. That can happen once per matching frame.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("com.facebook.internal.AttributionIdentifiers$GoogleAdServiceConnection")) {
                    thread.interrupt();
                }
            }
        });
    }

    @Test
    public void aPicturePickedOnTheAlbumScreenIsSent() throws Exception {
        granted();
        // The nanosecond name keeps this photo apart from others added in the same run. Its byte
        // length is compared later with the uploaded image.
        File picture = new File(MediaStoreSupport.install().addPhoto("album-" + System.nanoTime() + ".jpg", Color.BLUE, 1));
        PrivateConversationActivity chat = openChat("album");
        // Runs after the chat opens and before the album is reached, so any thread stuck in that
        // wait is released before the album starts loading.
        releaseAsyncTasks();

        // bt_camera opens a dialog of choices. Row 1 leads to the album screen; in the camera
        // test, row 0 leads to the recording screen.
        chat.findViewById(R.id.bt_camera).performClick();
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        ChatTestSupport.row(choices, 1).performClick();
        ChatAlbumActivity album = ChatTestSupport.started();
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        ChatTestSupport.row(grid, 0).performClick();
        // common_num shows how many pictures are selected, so one tap on the first grid cell makes
        // it 1.
        assertEquals("1", ((TextView) album.findViewById(R.id.common_num)).getText().toString());
        album.findViewById(R.id.mRlSelImage).performClick();

        JSONObject image = ChatTestSupport.awaitInbox(other.ryId, "IMAGE");
        // Comparing the downloaded media's byte length with the file on disk checks the picture
        // went up whole, without comparing its bytes.
        assertEquals(picture.length(), ChatTestSupport.download(image.getString("media_url")).length);
        // The album screen finishes itself once the picture is sent.
        ImTestSupport.waitFor(album::isFinishing);
    }

    /** Whether a post that another view of the screen made 100 ms ahead still runs after a tap on button. */
    private static boolean tapLeavesOtherPostPending(View button, View other) {
        // A one-element array lets the lambda set a flag, since a captured local must be
        // effectively final.
        boolean[] ran = {false};
        // Posting through the other view puts the runnable on the same main looper that handles
        // the button's touches.
        other.postDelayed(() -> ran[0] = true, 100);
        touch(button, MotionEvent.ACTION_DOWN, button.getHeight() / 2f);
        touch(button, MotionEvent.ACTION_UP, button.getHeight() / 2f);
        // 200 ms covers the 100 ms delay with room to spare. True means the tap left the post in
        // place; false means the tap's handling removed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ran[0];
    }

    @Test
    public void aTapOnTheCameraScreensButtonLeavesTheScreensOtherPostsPending() throws Exception {
        granted();
        PrivateConversationActivity chat = openChat("camera");
        chat.findViewById(R.id.bt_camera).performClick();
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        ChatTestSupport.row(choices, 0).performClick();
        RecordFragmentActivity camera = ChatTestSupport.started();
        // record_close supplies the other view whose post must survive a tap on record_button.
        assertTrue(tapLeavesOtherPostPending(camera.findViewById(R.id.record_button), camera.findViewById(R.id.record_close)));
    }

    @Test
    public void aTapOnTheVoiceRecordButtonLeavesTheScreensOtherPostsPending() {
        VoiceRecordButton button = voiceButton(new ArrayList<>());
        // The parent is the FrameLayout panel that voiceButton built, so the post goes through
        // another view of the same screen.
        assertTrue(tapLeavesOtherPostPending(button, (View) button.getParent()));
    }

    @Test
    public void aVoiceRecordPressCancelledAtOnceNeverStartsAndIsDropped() {
        List<Integer> events = new ArrayList<>();
        VoiceRecordButton button = voiceButton(events);

        // Down and cancel come with no time between them, so the press ends before the recorder
        // could start.
        touch(button, MotionEvent.ACTION_DOWN, button.getHeight() / 2f);
        touch(button, MotionEvent.ACTION_CANCEL, button.getHeight() / 2f);
        // 400 ms is under the 600 ms start delay noted in record, and it runs anything the cancel
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A cancelled press reports only code 12, whereas the slid-up press in the next test
        // reports 10 before 12.
        assertEquals(List.of(12), events);
        // The inner record view must not be left pressed once the press is cancelled.
        assertFalse(button.getRecordBtn().isPressed());
    }

    @Test
    public void aVoiceRecordSlidUpOffTheButtonIsDroppedOnRelease() throws Exception {
        List<Integer> events = new ArrayList<>();
        VoiceRecordButton button = voiceButton(events);
        int[] at = new int[2];
        // Screen coordinates are needed because the events go to the root view, which routes them
        // to the button by position.
        button.getLocationOnScreen(at);

        // Placing the down 5 px right of and below the button's top-left corner puts it inside the
        // button.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0);
        button.getRootView().dispatchTouchEvent(down);
        // While the press is held, 300 ms of looper time and 300 ms of wall time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300);
        // The release is 50 px above the button's top, off the button; the 200 px margin in
        // voiceButton keeps this y positive.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] - 50, 0);
        button.getRootView().dispatchTouchEvent(up);
        // Two codes are reported, in order: 10 then 12.
        assertEquals(List.of(10, 12), events);
    }

    @Test
    public void aGiftTappedInTheChatsGiftPanelIsSentAndPaid() throws Exception {
        PrivateConversationActivity chat = openChat("panel-gift");
        // This is the balance before the gift, from the charge info that openChat waited for.
        long diamonds = chat.getChargeInfo().getDiamond();
        chat.findViewById(R.id.bt_gift).performClick();
        // the panel opens 200 ms after the tap; its pages are laid out in the next frames
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // viewpager exists and has an adapter only once the panel has built its pages.
        ImTestSupport.waitFor(() -> chat.findViewById(R.id.viewpager) != null
                && ((ViewPager) chat.findViewById(R.id.viewpager)).getAdapter() != null);
        // Another 100 ms lets the first page lay out its grid, so the height check below sees real
        // sizes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = chat.findViewById(R.id.gift_list);
        // Both the bottom container and the grid must have a height, which shows the panel is laid
        // out and not just inflated.
        assertTrue(chat.findViewById(R.id.bottom_container).getHeight() > 0 && grid.getHeight() > 0);
        // The first item of the adapter's data is taken as the gift shown in the grid's first
        // child, which the tap below targets.
        GiftBean gift = ((GiftAdapter) grid.getAdapter()).getData().get(0);
        // on a device the grid's picture fills the image cache; a tap before then does nothing
        FaceImageView.downloadImage(chat, gift.getGiftUrl(), new FaceImageView.IImageDownloadListener() {
            @Override
            public void onSuccess(String path) {
            }

            @Override
            public void onFailure() {
            }
        });
        ImTestSupport.waitFor(() -> FaceImageView.getCachedFile(gift.getGiftUrl()) != null);

        // getChildAt(0) is the first laid-out cell, which at the grid's unscrolled start is
        // position 0.
        grid.getChildAt(0).performClick();

        JSONObject sent = ChatTestSupport.awaitInbox(other.ryId, "GIFT");
        // The sent content must contain the gift's name as text.
        assertTrue(sent.toString(), sent.toString().contains(gift.getGitfName()));
        // For example, with 100 diamonds and a price of 30, cost_value must read 70 on screen.
        assertEquals(String.valueOf(diamonds - gift.getGiftPrice()),
                ((TextView) chat.findViewById(R.id.cost_value)).getText().toString());
        // the backend took the gift's price from the sender too
        assertEquals(diamonds - gift.getGiftPrice(), ChatTestSupport.chargeInfo(me, other.userId).getDiamond());
    }

    @Test
    public void aStickerTappedInTheChatsMediaPanelIsSentAndShown() throws Exception {
        PrivateConversationActivity chat = openChat("panel-sticker");
        // media_layout opens the media panel. Its tabs appear only after a short delay, hence the
        // idle and the wait.
        chat.findViewById(R.id.media_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ImTestSupport.waitFor(() -> chat.findViewById(R.id.meme_main_tab_emo) != null);
        chat.findViewById(R.id.meme_main_tab_emo).performClick();
        ViewPager pages = chat.findViewById(R.id.meme_main_layout);
        // After the emoji tab is tapped, the pager must be on page 1 with both pages created, so
        // getChildAt(1) below is taken as that page.
        ImTestSupport.waitFor(() -> pages.getCurrentItem() == 1 && pages.getChildCount() == 2);
        RecyclerView stickers = pages.getChildAt(1).findViewById(R.id.meme_gif_recycler);

        // row lays out the sticker list at a fixed 1080 by 1920 size, so the first sticker has a
        // view to click.
        ChatTestSupport.row(stickers, 0).performClick();

        JSONObject sent = ChatTestSupport.awaitInbox(other.ryId, "S_PNG");
        // Only the substring meme_ is checked, not a particular sticker.
        assertTrue(sent.toString(), sent.toString().contains("meme_"));
        // The sticker must also show as SENT in the sender's own list.
        ImTestSupport.waitFor(() -> shownSent(chat, ImStickerPngBean.class));
    }
}
