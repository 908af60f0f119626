/*
 * Walks through random video matching and the video date under Robolectric. A matching screen is
 * opened by route, and the sex filter dialog either starts matching or blocks it. The second
 * user's match request is sent to the backend as that user, and the date screen is built from the
 * intent that the delivered match starts. The VideoMatchManager singleton holds the matching state
 * and the current MatchInfo, which the helpers read for channel ids, and leaveTheQueue cancels
 * matching after each test. Other tests cover the partner leaving, free and paid matches with the
 * VIP guide, the VIP offer, and a pre-recorded date.
 */
package vchat.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import vchat.common.entity.ChargeInfo;
import vchat.common.entity.matchvideo.MatchConfig;
import vchat.common.entity.matchvideo.MatchInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.FileDownloaderTestSupport;
import vchat.common.manager.UserManager;
import vchat.common.video.VideoMatchManager;
import vchat.faceme.TestBackend;
import vchat.video.R;
import vchat.video.date.FakeVideoView;
import vchat.video.date.VideoDateActivity;
import vchat.video.dialog.FilterVideoMatchdialog;
import vchat.video.dialog.VipGuideDialog;
import vchat.video.dialog.VipVideoMatchDialog;

/**
 * Random match from Home's route /video/match/matching: the sex filter, matching at the backend
 * stand-in, the match coming by IM and the video date at /video/data, its end. The other user is
 * the test: it asks the backend for a match and joins the date's RTC channel.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMatchActivityTest {

    private static Application start() throws Exception {
        Application app = ImTestSupport.start();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return app;
    }

    /** A test that ends back in matching leaves the queue, so no later request is paired with its user. */
    @After
    public void leaveTheQueue() throws Exception {
        if (VideoMatchManager.getInstance().isMatchingState()) {
            // The cancel goes through ImTestSupport.off, like every other backend request here.
            ImTestSupport.off(() -> VideoMatchManager.getInstance().cancelMatch());
        }
    }

    private static <T> T as(UserInfo user, UserInfo me, java.util.concurrent.Callable<T> call) throws Exception {
        // Makes user current so that the request goes out as user; finally restores me even when
        // the request throws.
        UserManager.getInstance().setUserInfo(user);
        try {
            return ImTestSupport.off(call);
        } finally {
            UserManager.getInstance().setUserInfo(me);
        }
    }

    private static ActivityController<VideoMatchActivity> matchingScreen(Application app, boolean toMatch) throws Exception {
        // to_match true puts the screen straight into matching without the filter dialog, as the
        // tests that pass true rely on.
        ARouter.getInstance().build("/video/match/matching").withBoolean("to_match", toMatch).navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoMatchActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoMatchActivity> controller = Robolectric.buildActivity(VideoMatchActivity.class, intent).setup();
        TextView free = controller.get().findViewById(R.id.free_count);
        // free_count getting text marks the screen as loaded before any button is clicked.
        ImTestSupport.waitFor(() -> free.getText().length() > 0);
        return controller;
    }

    private static <T extends Fragment> T dialog(VideoMatchActivity screen, Class<T> type) throws Exception {
        // Waits for the fragment to be attached and to have a view, because callers click views
        // inside it right afterwards.
        ImTestSupport.waitFor(() -> find(screen, type) != null && find(screen, type).getView() != null);
        return find(screen, type);
    }

    private static <T extends Fragment> T find(VideoMatchActivity screen, Class<T> type) {
        // Returns the first fragment of the given type, or null. Only the activity's own fragment
        // manager is searched, not child managers.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The other user asks for anyone; the match comes to this device by IM and opens the date. */
    private static ActivityController<VideoDateActivity> matchedDate(Application app, UserInfo a, UserInfo b) throws Exception {
        // a must already be matching, so there is someone for b's request to be paired with.
        ImTestSupport.waitFor(() -> VideoMatchManager.getInstance().isMatchingState());
        as(b, a, () -> RestClient.builder().setUrl("/matche/user/userApi/GetVideoMatchUsers")
                .addParam("filter_sex", 0).buildSync(BaseResponse.class).execute());
        Intent[] date = new Intent[1];
        // getNextStartedActivity consumes each intent, so the lambda stores the one it sees in a
        // one-element array for use afterwards.
        ImTestSupport.waitFor(() -> (date[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VideoDateActivity.class.getName(), date[0].getComponent().getClassName());
        ActivityController<VideoDateActivity> controller = Robolectric.buildActivity(VideoDateActivity.class, date[0]).setup();
        String channel = VideoMatchManager.getInstance().getMatchInfo().getChannelId();
        // The channel comes from the MatchInfo the manager holds for this match; b joins it so the
        // date has a partner.
        TestBackend.rtcJoin(channel, b.userId);
        VideoDateActivity screen = controller.get();
        ImTestSupport.waitFor(() -> screen.findViewById(R.id.video_group).getVisibility() == View.VISIBLE);
        // The date shows the partner's nickname once its video group is visible.
        assertEquals(b.nickname, ((TextView) screen.findViewById(R.id.name)).getText().toString());
        return controller;
    }

    private static MatchConfig config() throws Exception {
        // Reads the current user's match config: free matches left, price and charge start time.
        return ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/GetVideoMatchConfig")
                .buildSync(MatchConfig.class).execute());
    }

    private static long diamonds(UserInfo other) throws Exception {
        // The current user's balance from the same charge endpoint as the call tests, toward
        // other.
        return ImTestSupport.off(() -> RestClient.builder().setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond")
                .addParam("to_user_id", other.userId).buildSync(ChargeInfo.class).execute()).getDiamond();
    }

    @Test
    public void aMatchForAnyoneOpensTheVideoDateWhichEndsBackInMatching() throws Exception {
        Application app = start();
        UserInfo a = ImTestSupport.login("vm-a");
        UserInfo b = ImTestSupport.login("vm-b");
        ImTestSupport.connectAs(a);
        VideoMatchActivity screen = matchingScreen(app, false).get();

        screen.findViewById(R.id.start_match).performClick();
        FilterVideoMatchdialog filter = dialog(screen, FilterVideoMatchdialog.class);
        filter.getView().findViewById(R.id.unlimited).performClick();
        // Choosing unlimited and then the action button starts matching, which the cancel button
        // appearing confirms.
        filter.getView().findViewById(R.id.cl_action).performClick();
        ImTestSupport.waitFor(() -> screen.findViewById(R.id.cancel_match).getVisibility() == View.VISIBLE);

        ActivityController<VideoDateActivity> date = matchedDate(app, a, b);
        date.get().findViewById(R.id.close).performClick();
        ImTestSupport.waitFor(date.get()::isFinishing);
        // not charged yet: matching opens again, and the date is among the users met
        Intent[] again = new Intent[1];
        // Closing the date starts matching again. That intent is only checked, and a new matching
        // screen is built afterwards to see the record list.
        ImTestSupport.waitFor(() -> (again[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VideoMatchActivity.class.getName(), again[0].getComponent().getClassName());
        assertTrue(again[0].getBooleanExtra("to_match", false));
        date.pause().stop().destroy();
        android.view.ViewGroup met = matchingScreen(app, false).get().findViewById(R.id.match_records);
        // The fresh matching screen lists at least one match record once its data loads.
        ImTestSupport.waitFor(() -> met.getChildCount() > 0);
    }

    @Test
    public void theDateEndsWhenTheOtherOneLeavesItsChannel() throws Exception {
        Application app = start();
        UserInfo a = ImTestSupport.login("vm-off-a");
        UserInfo b = ImTestSupport.login("vm-off-b");
        ImTestSupport.connectAs(a);
        // Matching starts at once with to_match true, skipping the filter dialog.
        matchingScreen(app, true);
        ActivityController<VideoDateActivity> date = matchedDate(app, a, b);
        // the app has seen the other one come into the channel (their picture moved to the large view),
        // else a leave before the RTC stand-in's next look at the channel would go unseen
        android.widget.FrameLayout small = date.get().findViewById(R.id.locale_view);
        ImTestSupport.waitFor(() -> small.getChildCount() > 0 && !"locale".equals(small.getChildAt(0).getTag()));

        TestBackend.rtcLeave(VideoMatchManager.getInstance().getMatchInfo().getChannelId(), b.userId);
        // b leaving the channel ends the date by itself, with no click.
        ImTestSupport.waitFor(date.get()::isFinishing);
        date.pause().stop().destroy();
    }

    @Test
    public void aDatePastTheChargeStartUsesTheFreeMatchThenTheNextIsPaidAndTheVipGuideShows() throws Exception {
        Application app = start();
        UserInfo a = ImTestSupport.login("vm-pay-a");
        UserInfo b = ImTestSupport.login("vm-pay-b");
        ImTestSupport.buy(a, 8001);
        ImTestSupport.connectAs(a);
        MatchConfig before = config();
        // The test depends on exactly one free match at the start.
        assertEquals(1, before.getLeftMatchCounts());
        long diamonds = diamonds(b);

        // Two dates run in turn: the first uses up the free match and leaves the balance as it
        // was, and the second costs one price.
        for (int date = 0; date < 2; date++) {
            VideoMatchActivity screen = matchingScreen(app, true).get();
            ActivityController<VideoDateActivity> controller = matchedDate(app, a, b);
            // Advancing one second past the charge start makes the date chargeable; for example, a
            // start time of 10 advances 11 s.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(before.getChargeStartTime() + 1));
            long expected = date == 0 ? diamonds : diamonds - before.getPrice();
            // free is a final copy of date so that the lambda can use it.
            int free = date;
            ImTestSupport.waitFor(() -> {
                try {
                    // Waits until no free match is left and the balance is as expected. For date 1
                    // the balance must also be below the starting one, and backend errors read as
                    // not yet.
                    return config().getLeftMatchCounts() == 0 && diamonds(b) == expected
                            && (free == 0 || diamonds(b) < diamonds);
                } catch (Exception e) {
                    return false;
                }
            });
            controller.get().findViewById(R.id.close).performClick();
            // Closing a date past its charge start brings the VIP guide onto the matching screen.
            ImTestSupport.waitFor(() -> find(screen, VipGuideDialog.class) != null);
            controller.pause().stop().destroy();
        }
        // Across both dates, only one price was taken.
        assertEquals(diamonds - before.getPrice(), diamonds(b));
    }

    @Test
    public void choosingASexWithoutVipOffersTheVipCenterAndDoesNotMatch() throws Exception {
        Application app = start();
        ImTestSupport.connectAs(ImTestSupport.login("vm-novip"));
        VideoMatchActivity screen = matchingScreen(app, false).get();

        screen.findViewById(R.id.start_match).performClick();
        FilterVideoMatchdialog filter = dialog(screen, FilterVideoMatchdialog.class);
        // Picking a sex without VIP opens the VIP offer, with subscribe shown and go hidden.
        filter.getView().findViewById(R.id.female).performClick();
        filter.getView().findViewById(R.id.cl_action).performClick();
        VipVideoMatchDialog vip = dialog(screen, VipVideoMatchDialog.class);
        assertEquals(View.VISIBLE, vip.getView().findViewById(R.id.cl_subscribe_vip).getVisibility());
        assertEquals(View.GONE, vip.getView().findViewById(R.id.tv_go).getVisibility());
        // Matching never starts, and start_match stays available.
        assertFalse(VideoMatchManager.getInstance().isMatchingState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.start_match).getVisibility());
    }

    @Test
    public void aMatchThatFindsNobodyIsAnsweredWithAPreRecordedDateThatClosesByItself() throws Exception {
        Application app = start();
        // Binds the download service, so the date's video can be fetched to a file.
        FileDownloaderTestSupport.bindDownloadService(app);
        // the served video is 5 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        UserInfo a = ImTestSupport.login("vm-recorded-a");
        // A second account is logged in but never connected or asked to match.
        ImTestSupport.login("vm-recorded-host");
        ImTestSupport.connectAs(a);
        VideoMatchActivity screen = matchingScreen(app, false).get();
        screen.findViewById(R.id.start_match).performClick();
        FilterVideoMatchdialog filter = dialog(screen, FilterVideoMatchdialog.class);
        filter.getView().findViewById(R.id.unlimited).performClick();
        filter.getView().findViewById(R.id.cl_action).performClick();
        ImTestSupport.waitFor(() -> VideoMatchManager.getInstance().isMatchingState());

        // nobody else asks: the stand-in answers with a pre-recorded date, its video fetched first
        Intent[] date = new Intent[1];
        ImTestSupport.waitFor(() -> (date[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VideoDateActivity.class.getName(), date[0].getComponent().getClassName());
        MatchInfo info = VideoMatchManager.getInstance().getMatchInfo();
        // Before the date opens, getVideoUrl is a local file path with content; on failure the
        // assertion message shows that path.
        assertTrue(info.getVideoUrl(), new File(info.getVideoUrl()).length() > 0);
        ActivityController<VideoDateActivity> controller = Robolectric.buildActivity(VideoDateActivity.class, date[0]).setup();
        VideoDateActivity dateScreen = controller.get();
        ImTestSupport.waitFor(() -> dateScreen.findViewById(R.id.video_group).getVisibility() == View.VISIBLE);
        ViewGroup remote = dateScreen.findViewById(R.id.remote_view);
        ViewGroup local = dateScreen.findViewById(R.id.locale_view);
        // The recorded video plays in a FakeVideoView, in either the remote slot or the local
        // slot.
        assertTrue(remote.getChildAt(0) instanceof FakeVideoView || local.getChildAt(0) instanceof FakeVideoView);

        // the video plays until its close time, then the date hangs up by itself
        ImTestSupport.waitFor(() -> {
            // Each poll runs one more second of main-looper time, so the wait follows simulated
            // time and not the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return dateScreen.isFinishing();
        });
        // Drives the date screen through teardown once it has finished by itself.
        controller.pause().stop().destroy();
    }
}
