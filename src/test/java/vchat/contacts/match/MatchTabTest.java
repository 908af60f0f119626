/*
 * Drives the Match tab fragment under Robolectric against the backend reached through RestClient.
 * Each test first sets up profiles: it makes a user current in UserManager and sends synchronous
 * UpdateUserInfo calls off the main thread through ImTestSupport.off. It then connects the viewer
 * and clears MatchManager's match data so the fragment fetches a fresh batch. The fragment is
 * shown through HomeListsTest.show, and ImTestSupport.waitFor polls the adapter, pager pages or
 * dialogs until they reach the expected state. UserManager and MatchManager are shared singletons,
 * so order matters: profile edits run while their owner is current, and the viewer is set last.
 */
package vchat.contacts.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.kevin.core.http.net.RestClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import vchat.common.entity.LureInfo;
import vchat.common.entity.MatchCountDown;
import vchat.common.entity.RecommendUser;
import vchat.common.entity.response.MatchData;
import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.user.UserBg;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.FileDownloaderTestSupport;
import vchat.common.manager.MatchManager;
import vchat.common.manager.UserManager;
import vchat.common.widget.dialog.CommonDialog;
import vchat.common.widget.dialog.VideoCallingDialog;
import vchat.contacts.R;
import vchat.contacts.main.HomeListsTest;
import vchat.video.v2.FaceVideo2Activity;
import vchat.faceme.message.ChatTestSupport;

/**
 * The Match tab against the backend stand-in: the recommended batch becomes video cards ending in
 * the countdown card; a like on a card is kept for that user, and the last card counts down to
 * the next batch. An offer card with fewer than three covers shows the ones it has.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTabTest {

    /**
     * Returns the pager's first attached page if it is a user card, or null when there is no page
     * yet or that page is the offer or countdown view. The pager is measured and laid out at
     * exactly 1080x1920 first, because Robolectric runs no layout pass on its own and the inner
     * RecyclerView would have no children to inspect. The cast assumes the pager keeps its pages
     * in a RecyclerView as its first child.
     */
    static MatchUserView card(MatchFragment match) {
        match.viewPager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        match.viewPager.layout(0, 0, 1080, 1920);
        androidx.recyclerview.widget.RecyclerView pages = (androidx.recyclerview.widget.RecyclerView) match.viewPager.getChildAt(0);
        return pages.getChildCount() > 0 && pages.getChildAt(0) instanceof MatchUserView ? (MatchUserView) pages.getChildAt(0) : null;
    }

    /** Waits until the like given to that user is kept for the user who gave it. */
    static void likeKept(long myId, long likedId) throws InterruptedException {
        // The like is looked for in the KEY_USER_ATTRS string of the preferences file named after
        // the liker's id, as a substring match on the liked user's decimal id.
        ImTestSupport.waitFor(() -> SPUtils.getInstance(String.valueOf(myId)).getString("KEY_USER_ATTRS").contains(String.valueOf(likedId)));
    }

    /**
     * A new viewer whose batch opens on this user's card (the batch's order is the stand-in's
     * shuffle for each viewer): the card that is current when its video gets ready.
     */
    static UserInfo viewerWhoSeesFirst(long userId) throws Exception {
        // Tries up to 100 fresh viewers. Each one is made current so that GetRecommend returns
        // that viewer's order, and the first viewer whose batch starts with the given user is
        // returned while still set as the current user.
        for (int i = 0; i < 100; i++) {
            UserInfo me = ChatTestSupport.user("match-viewer");
            UserManager.getInstance().setUserInfo(me);
            // The fetch is synchronous, so it runs off the main thread; only the first user of the
            // batch is compared.
            MatchData batch = ImTestSupport.off(() -> (MatchData) RestClient.builder().setUrl("/matche/user/userApi/GetRecommend")
                    .buildSync(MatchData.class).execute());
            if (batch.getUsers().get(0).getUserId() == userId) {
                return me;
            }
        }
        // Reached only when none of the 100 tries puts the user first.
        throw new AssertionError("no viewer sees " + userId + " first");
    }

    /**
     * A heart click must mark the first card liked both in memory and in the liker's stored
     * attributes. A jump to the final page must then hide the charge layout and show an HH:MM:SS
     * countdown.
     */
    @Test
    public void aLikedCardIsKeptAndTheLastCardCountsDown() throws Exception {
        // the batch's lure card downloads its offer's covers
        FileDownloaderTestSupport.bindDownloadService(ImTestSupport.start());
        // The other user is current only long enough to fill in a birthday and nickname, so that
        // profile exists before the viewer connects.
        UserInfo other = ChatTestSupport.user("match-other");
        UserManager.getInstance().setUserInfo(other);
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("birthday", "01/02/2000").addParam("nickname", "Matched").buildSync(Object.class).execute());
        UserInfo me = ChatTestSupport.user("match-me");
        ImTestSupport.connectAs(me);
        // Without this, the MatchManager singleton could hand the fragment data it already holds
        // instead of a new batch.
        MatchManager.getInstance().clearMatchData();

        MatchFragment match = HomeListsTest.show(new MatchFragment());
        // More than one item means at least one card besides the trailing countdown item.
        ImTestSupport.waitFor(() -> match.adapter != null && match.adapter.getItemCount() > 1);
        int last = match.adapter.getItemCount() - 1;
        assertTrue(match.adapter.getData().get(last) instanceof MatchCountDown);
        // The cast expects the batch to open with a user and not the offer item.
        RecommendUser first = (RecommendUser) match.adapter.getData().get(0);

        // A one-slot array lets the polling lambda store the card it found, since a lambda may
        // only capture effectively final locals.
        MatchUserView[] shown = new MatchUserView[1];
        ImTestSupport.waitFor(() -> (shown[0] = card(match)) != null);
        shown[0].findViewById(R.id.like_heart_img).performClick();
        // The liked flag is checked at once after the click, while the stored copy is awaited just
        // below.
        assertTrue(first.isLiked());
        likeKept(me.userId, first.getUserId());

        // Passing false skips the smooth scroll, so the pager jumps straight to the countdown
        // page.
        match.viewPager.setCurrentItem(last, false);
        // The countdown text is read only after the charge layout is gone, so the page has settled
        // in its countdown state.
        ImTestSupport.waitFor(() -> match.chargeLayout.getVisibility() == View.GONE);
        String countdown = ((TextView) match.lastView.findViewById(R.id.count_down)).getText().toString();
        assertTrue(countdown, countdown.matches("Next match in \\d\\d:\\d\\d:\\d\\d"));
        // Free chances equal the countdown's index, which is the number of items before it: with
        // items at positions 0 to 4, the countdown sits at 5 and five chances are expected.
        assertEquals(last, MatchManager.getInstance().getFreeChance());
    }

    /**
     * Two retries in a row from the error view. The second click lands before the first fetch
     * returns, and once the fetch ends, the loading dialog opened by the first click must be
     * closed.
     */
    @Test
    public void aSecondRetryWhileTheFirstRunsLeavesNoLoadingBehind() throws Exception {
        FileDownloaderTestSupport.bindDownloadService(ImTestSupport.start());
        ImTestSupport.connectAs(ChatTestSupport.user("match-retry"));
        MatchManager.getInstance().clearMatchData();
        MatchFragment match = HomeListsTest.show(new MatchFragment());
        ImTestSupport.waitFor(() -> match.adapter != null && match.adapter.getItemCount() > 1);

        // Forces the error state whose button starts the retry fetch.
        match.showNoMoreUsers();
        match.errorView.getBtn().performClick();
        // Right after the first click, the latest dialog is the loading dialog of that fetch.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the same button again before the first fetch is back: turned away
        match.errorView.getBtn().performClick();
        // Either outcome ends the fetch: a refilled list or the empty view.
        ImTestSupport.waitFor(() -> match.adapter.getItemCount() > 1 || match.emptyView.getVisibility() == View.VISIBLE);
        assertFalse(loading.isShowing());
    }

    /**
     * Clicking the call icon on the first card and confirming the prompt starts the call screen.
     * The CALL message in the callee's inbox must carry tag_id "1", call_from "2" and a non-empty
     * channel_id.
     */
    @Test
    public void theCallIconOnTheFirstCardStartsACallWithAFreeChance() throws Exception {
        Application app = ImTestSupport.start();
        FileDownloaderTestSupport.bindDownloadService(app);
        // Granted beforehand so that any runtime permission check on the call path passes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UserInfo other = ChatTestSupport.user("match-callee");
        UserManager.getInstance().setUserInfo(other);
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("birthday", "05/06/2001").addParam("nickname", "Callee").buildSync(Object.class).execute());
        UserInfo me = ChatTestSupport.user("match-caller");
        ImTestSupport.connectAs(me);
        MatchManager.getInstance().clearMatchData();

        MatchFragment match = HomeListsTest.show(new MatchFragment());
        ImTestSupport.waitFor(() -> match.adapter != null && match.adapter.getItemCount() > 1);
        MatchUserView[] shown = new MatchUserView[1];
        ImTestSupport.waitFor(() -> (shown[0] = card(match)) != null);
        shown[0].findViewById(R.id.match_videocall_img).performClick();
        // on mobile data (Robolectric's network) the app asks once before a call
        ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        // The confirm button comes from the common module's resources, not this module's.
        ShadowDialog.getLatestDialog().findViewById(vchat.common.R.id.tv_confirm).performClick();

        Intent[] call = new Intent[1];
        // The intent that starts the call screen is captured and then used to build that activity,
        // so its setup sees the same extras.
        ImTestSupport.waitFor(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<FaceVideo2Activity> screen = Robolectric.buildActivity(FaceVideo2Activity.class, call[0]).setup();
        // The message is awaited in the inbox of the first card's IM id, which is the user whose
        // icon was clicked.
        JSONObject placed = ChatTestSupport.awaitInbox(((RecommendUser) match.adapter.getData().get(0)).getRyId(), "CALL");
        assertEquals("1", placed.getString("tag_id"));
        assertEquals("2", placed.getString("call_from"));
        assertFalse(placed.optString("channel_id").isEmpty());
        // Hanging up and driving the screen through pause, stop and destroy ends the call before
        // the test returns.
        screen.get().findViewById(vchat.video.R.id.hang_up).performClick();
        screen.pause().stop().destroy();
    }

    /**
     * Finds the offer item at the position MatchManager's data names and checks its product label
     * once its view is attached.
     */
    @Test
    public void theOfferCardIsPlacedInTheBatch() throws Exception {
        FileDownloaderTestSupport.bindDownloadService(ImTestSupport.start());
        // the offer shows three online users' covers; one of them is in the batch
        ChatTestSupport.user("match-lure-other");
        ChatTestSupport.user("match-lure-other");
        UserManager.getInstance().setUserInfo(ChatTestSupport.user("match-lure-other"));
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("birthday", "07/08/1999").buildSync(Object.class).execute());
        UserInfo me = ChatTestSupport.user("match-lure-me");
        ImTestSupport.connectAs(me);
        MatchManager.getInstance().clearMatchData();

        MatchFragment match = HomeListsTest.show(new MatchFragment());
        ImTestSupport.waitFor(() -> match.adapter != null && match.adapter.getData().stream().anyMatch(item -> item instanceof LureInfo));
        // The cover-user position is one-based here: a value of 3 puts the offer at adapter index
        // 2.
        int lure = MatchManager.getInstance().matchData.getCoverUserPosition() - 1;
        assertTrue(match.adapter.getData().get(lure) instanceof LureInfo);

        match.viewPager.setCurrentItem(lure, false);
        ImTestSupport.waitFor(() -> {
            card(match); // lays the pager out
            // Each poll lays out again and checks attachment, because the lure view exists only
            // once the pager has created that page.
            return match.adapter.lureView != null && match.adapter.lureView.isAttachedToWindow();
        });
        // The label must match the product name the backend gives the offer.
        assertEquals("300 Diamonds", ((TextView) match.adapter.lureView.findViewById(R.id.product_name)).getText().toString());
    }

    /**
     * A user with a chat tag and a video background is put first in the viewer's batch, and their
     * card shows a bubble built from their nickname.
     */
    @Test
    public void aUsersChatTagShowsAsABubbleOnTheirCard() throws Exception {
        FileDownloaderTestSupport.bindDownloadService(ImTestSupport.start());
        UserInfo tagged = ChatTestSupport.user("match-tagged");
        UserManager.getInstance().setUserInfo(tagged);
        // The served file's URL is passed twice to UserBg below.
        String video = ChatTestSupport.served("upload/match_intro.mp4");
        // the device plays the card's video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // chat_tags and background go as lists in one UpdateUserInfo call, together with birthday
        // and nickname.
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("birthday", "09/10/1998").addParam("nickname", "Tagged").addParam("chat_tags", Arrays.asList(1))
                .addParam("background", Arrays.asList(new UserBg(1, video, video))).buildSync(Object.class).execute());
        // Choosing a viewer whose batch opens on the tagged user makes that user's card the one
        // the helper finds.
        UserInfo me = viewerWhoSeesFirst(tagged.userId);
        ImTestSupport.connectAs(me);
        MatchManager.getInstance().clearMatchData();

        MatchFragment match = HomeListsTest.show(new MatchFragment());
        ImTestSupport.waitFor(() -> match.adapter != null && match.adapter.getItemCount() > 1);
        MatchUserView[] shown = new MatchUserView[1];
        // The wait covers the tag layout becoming visible, not only the card existing.
        ImTestSupport.waitFor(() -> (shown[0] = card(match)) != null && shown[0].findViewById(R.id.tag_layout).getVisibility() == View.VISIBLE);
        assertEquals("Tagged wants to chat with you", ((TextView) shown[0].findViewById(R.id.tag_content)).getText().toString());
    }

    /**
     * A host logs in with a phone account and gets a video background, and a male viewer sees her
     * card first. A VideoCallingDialog must then show and name her.
     */
    @Test
    public void aHostsCardRingsWithTheMatchOfferForAMan() throws Exception {
        FileDownloaderTestSupport.bindDownloadService(ImTestSupport.start());
        // the data file's host (a calling user) logs in by the number of her phone, with a video on her profile
        UserInfo host = ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/AutoRegisterOrLoginUser")
                .addParam("login_type", 1).addParam("login_account", "5550100").buildSync(UserInfo.class).execute());
        UserManager.getInstance().setUserInfo(host);
        String video = ChatTestSupport.served("upload/host_intro.mp4");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("background", Arrays.asList(new UserBg(1, video, video))).buildSync(Object.class).execute());
        UserInfo me = viewerWhoSeesFirst(host.userId);
        // viewerWhoSeesFirst leaves the chosen viewer as the current user, so this update sets sex
        // on the viewer. The local copy is then set to match before connecting.
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("sex", 1).buildSync(Object.class).execute());
        me.sex = 1;
        ImTestSupport.connectAs(me);
        MatchManager.getInstance().clearMatchData();

        MatchFragment match = HomeListsTest.show(new MatchFragment());
        ImTestSupport.waitFor(() -> match.adapter != null && match.adapter.getItemCount() > 1);
        // the offer rings 5 to 10 s after the host's video started
        ImTestSupport.waitFor(() -> {
            card(match); // lays the pager out
            // Each poll moves the main looper's clock on by one second so delayed posts fire
            // without real waiting; about ten polls cover the ring delay.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return ShadowDialog.getLatestDialog() instanceof VideoCallingDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        // user_info is looked up in the common module's resources and must show the host's name.
        assertEquals("Host Anna", ((TextView) ShadowDialog.getLatestDialog().findViewById(vchat.common.R.id.user_info)).getText().toString());
    }

    /**
     * The lure view is built directly on a bare activity and given a one-cover offer. The videos
     * area must still be visible.
     */
    @Test
    public void anOfferWithFewerThanThreeCoversShowsTheOnesItHas() throws Exception {
        // Gson maps covers.cover_users to the offer's cover list, here with a single entry that
        // holds only a video_url.
        LureInfo offer = new Gson().fromJson("{\"covers\":{\"cover_users\":[{\"video_url\":\""
                + ChatTestSupport.served("upload/match_intro.mp4") + "\"}]}}", LureInfo.class);
        MatchLureView lure = new MatchLureView(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        lure.setLureInfo(offer);
        assertEquals(View.VISIBLE, lure.findViewById(R.id.videos_layout).getVisibility());
    }
}
