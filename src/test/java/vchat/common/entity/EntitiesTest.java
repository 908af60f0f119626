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
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.GiftToolsResponse;

/**
 * The backend's data read into the app's entities the way the jobs read them, and the rules the
 * entities keep.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntitiesTest {

    private HttpServer server;
    private String base;
    private volatile String reply;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        KlCore.context = RuntimeEnvironment.getApplication();
        Utils.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        RestClientConfigurator.getInstance().withContext(KlCore.context).withApiHost(base).markReady();
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
        server.stop(0);
    }

    private <T> T post(String path, String data, Class<T> type) throws Exception {
        reply = "{\"code\":0,\"detail\":\"\",\"data\":" + data + ",\"time\":1700000000}";
        // an absolute address: this server, whatever host an earlier test fixed for the client
        return worker.submit(() -> RestClient.builder().setUrl(base + path).buildSync(type).execute())
                .get(10, TimeUnit.SECONDS);
    }

    @Test
    public void appStartConfigIsReadWithDefaultsForWhatItLacks() throws Exception {
        ConfigInfo config = post("matche/common/commonApi/AppStart",
                "{\"commonConfig\":{\"defaultNickname\":\"User\",\"freeRewardAdTimes\":3,\"audioMaxSecond\":60,"
                        + "\"ad_banner_newconfig_enable\":true},"
                        + "\"chatTags\":[{\"id\":2,\"name\":\"Make friends\",\"example\":[\"Hi\"]}],"
                        + "\"interests\":[{\"id\":1,\"name\":\"Music\"}],"
                        + "\"h5\":{\"gameCenter\":\"http://127.0.0.1/h5/gameCenter\"},"
                        + "\"country\":[{\"id\":8,\"name\":\"India\",\"code\":\"91\"}]}",
                ConfigInfo.class);

        assertEquals("User", config.commonConfig.defaultNickname);
        assertEquals(3, config.commonConfig.getFreeRewardAdTimes);
        assertTrue(config.commonConfig.ad_banner_newconfig_enable);
        assertEquals("Hi", config.chatTags.get(0).getExample().get(0));
        assertEquals("Music", config.interests.get(0).name);
        assertEquals("http://127.0.0.1/h5/gameCenter", config.h5.gameCenter);
        // no login section and no open ad: the screens take these as absent
        assertNull(config.login);
        assertNull(config.openAd);
        // no server media config: the call screen still gets an encoder to apply
        ConfigInfo.Encoder encoder = config.getServerConfig(KlCore.context).encoder;
        assertEquals(360, encoder.width);
        assertEquals(15, encoder.fps);
    }

    @Test
    public void giftListIsReadAndAGiftTravelsInAnIntent() throws Exception {
        GiftToolsResponse gifts = post("matche/common/commonApi/GetGiftTools",
                "{\"list\":[{\"id\":4,\"name\":\"Rocket\",\"icon\":\"http://127.0.0.1/gift_4\",\"price\":520,"
                        + "\"type\":1,\"is_effect\":1,\"effect_url\":\"http://127.0.0.1/effect_4\"}]}",
                GiftToolsResponse.class);
        GiftBean rocket = gifts.getList().get(0);
        assertEquals("Rocket", rocket.getGitfName());
        assertEquals(520, rocket.getGiftPrice());

        Intent intent = new Intent().putExtra("key_gift", rocket);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        read.setExtrasClassLoader(GiftBean.class.getClassLoader());
        GiftBean sent = read.getParcelableExtra("key_gift");
        parcel.recycle();
        assertEquals(4, sent.getId());
        assertEquals("http://127.0.0.1/effect_4", sent.getEffectUrl());
        assertEquals(1, sent.getIsEffect());

    }

    @Test
    public void aClonedPlacementIsTheSameAdUntilItsIdChanges() {
        Ads ads = GsonUtil.fromJson("{\"id\":59,\"enable\":1,\"ad_load_list\":[{\"ad_id\":\"u1\",\"platform\":1}]}",
                Ads.class);
        assertTrue(ads.isEnable());
        Ads copy = (Ads) ads.clone();
        assertNotSame(ads, copy);
        assertEquals(ads, copy);
        assertEquals(ads.hashCode(), copy.hashCode());
        copy.setId(11);
        assertFalse(ads.equals(copy));
        assertFalse(GsonUtil.fromJson("{\"id\":4,\"enable\":0}", Ads.class).isEnable());
    }

    @Test
    public void roomGiftTargetsTravelInOrderAsPopupEntries() {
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
        assertEquals(102, read.getUsers().get(1).getUserId());
        assertEquals("user2", read.getPopupBeans().get(1).getText());
    }
}
