/*
 * Reads server responses into the app's entities through RestClient and checks the rules those
 * entities keep. Config fields the response lacks get defaults, gift and room-gift data survive a
 * Parcel round trip, and Ads has defined clone, equality and enable behaviour. Each test starts
 * its own BackendServer on a free port and points the RestClient configurator at it. post runs
 * each blocking request on a single worker thread with a ten-second limit.
 */
package vchat.common.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.blankj.utilcode.util.Utils;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.config.RestClientConfigurator;
import com.kevin.core.utils.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.GiftToolsResponse;

/**
 * The backend stand-in's data read into the app's entities the way the jobs read them, and the rules the
 * entities keep.
 */
@RunWith(RobolectricTestRunner.class)

public class EntitiesTest {

    private BackendServer backend;
    private String base;
    /**
     * Shut down after each test so that no request thread outlives it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        // KlCore.context must be set before withContext reads it below.
        KlCore.context = RuntimeEnvironment.getApplication();
        Utils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the server pick a free port, which baseUrl then reports.
        backend = BackendServer.start(0);
        // The trailing slash lets relative paths such as those in post join straight onto the
        // base.
        base = backend.baseUrl() + "/";
        RestClientConfigurator.getInstance().withContext(KlCore.context).withApiHost(base).markReady();
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts any request still waiting; stop frees the server's port.
        worker.shutdownNow();
        backend.stop();
    }

    /**
     * get with a ten-second limit throws TimeoutException when no reply comes, so a silent server
     * fails the test instead of hanging it.
     */
    private <T> T post(String path, Class<T> type) throws Exception {
        // an absolute address: this server, whatever host an earlier test fixed for the client
        return worker.submit(() -> RestClient.builder().setUrl(base + path).buildSync(type).execute())
                .get(10, TimeUnit.SECONDS);
    }

    @Test
    public void appStartConfigIsReadWithDefaultsForWhatItLacks() throws Exception {
        ConfigInfo config = post("matche/common/commonApi/AppStart", ConfigInfo.class);

        assertEquals("User", config.commonConfig.defaultNickname);
        assertEquals(3, config.commonConfig.getFreeRewardAdTimes);
        assertFalse(config.commonConfig.recommend_tab_ad_disable);
        assertEquals("Make friends", config.chatTags.get(1).getName());
        assertEquals("Music", config.interests.get(0).name);
        // The h5 address is built on this server's own base URL, so it is compared with baseUrl
        // rather than a fixed host.
        assertEquals(backend.baseUrl() + "/h5/gameCenter", config.h5.gameCenter);
        // the open ad's waterfall: an Audience Network unit, then an AdMob one
        assertEquals(1, config.openAd.getAd_load_list().get(0).getPlatform());
        assertEquals(2, config.openAd.getAd_load_list().get(1).getPlatform());
        // no server media config: the call screen still gets an encoder to apply
        ConfigInfo.Encoder encoder = config.getServerConfig(KlCore.context).encoder;
        assertEquals(360, encoder.width);
        assertEquals(15, encoder.fps);
    }

    @Test
    public void giftListIsReadAndAGiftTravelsInAnIntent() throws Exception {
        GiftToolsResponse gifts = post("matche/common/commonApi/GetGiftTools", GiftToolsResponse.class);
        // The last gift named Rocket is kept if several share the name.
        GiftBean rocket = null;
        for (GiftBean gift : gifts.getList()) {
            if ("Rocket".equals(gift.getGitfName())) {
                rocket = gift;
            }
        }
        assertEquals(520, rocket.getGiftPrice());

        Intent intent = new Intent().putExtra("key_gift", rocket);
        // The Intent is written to a Parcel and read back, the same path an extra takes between
        // components.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading starts at the current position, which sits at the end after writing, so it is
        // reset to 0 first.
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        // Without the app's class loader, the extras Bundle could not rebuild GiftBean when
        // getParcelableExtra unparcels it.
        read.setExtrasClassLoader(GiftBean.class.getClassLoader());
        GiftBean sent = read.getParcelableExtra("key_gift");
        // Returns the Parcel to the pool once the extra has been read out.
        parcel.recycle();
        // The id, the effect flag and the effect URL must all survive the round trip.
        assertEquals(rocket.getId(), sent.getId());
        assertEquals(1, sent.getIsEffect());
        assertEquals(rocket.getEffectUrl(), sent.getEffectUrl());
    }

    @Test
    public void aClonedPlacementIsTheSameAdUntilItsIdChanges() {
        // enable 1 reads as isEnable true; the last line shows enable 0 reads as false.
        Ads ads = GsonUtil.fromJson("{\"id\":59,\"enable\":1,\"ad_load_list\":[{\"ad_id\":\"u1\",\"platform\":1}]}",
                Ads.class);
        assertTrue(ads.isEnable());
        // clone gives a distinct object that is equal and has the same hashCode.
        Ads copy = (Ads) ads.clone();
        assertNotSame(ads, copy);
        assertEquals(ads, copy);
        assertEquals(ads.hashCode(), copy.hashCode());
        // Changing the id from 59 to 11 breaks equality, so the id takes part in equals.
        copy.setId(11);
        assertFalse(ads.equals(copy));
        assertFalse(GsonUtil.fromJson("{\"id\":4,\"enable\":0}", Ads.class).isEnable());
    }

    @Test
    public void roomGiftTargetsTravelInOrderAsPopupEntries() {
        // Two seats, 1 and 2, with user ids 101 and 102 and texts user1 and user2.
        List<GiftsUserBean> users = new ArrayList<>();
        for (int seat = 1; seat <= 2; seat++) {
            GiftsUserBean user = new GiftsUserBean();
            user.setSeatId(seat);
            user.setUserId(100 + seat);
            user.setText("user" + seat);
            users.add(user);
        }
        RoomGiftsInfo info = new RoomGiftsInfo();
        info.setRoomId(7);
        info.setUsers(users);

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RoomGiftsInfo read = RoomGiftsInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(7, read.getRoomId());
        // Index 1 is seat 2, 100 + 2 = 102, so the users' order survives the Parcel, and the popup
        // entries follow the same order.
        assertEquals(102, read.getUsers().get(1).getUserId());
        assertEquals("user2", read.getPopupBeans().get(1).getText());
    }
}
