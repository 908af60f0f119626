package vchat.common.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.config.ClientConfigKeys;
import com.kevin.core.http.net.config.RestClientConfigurator;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.common.util.ParamsUtils;

/**
 * The backend stand-in on a free loopback port, the REST client and the IM stand-in pointed at
 * it, and users logged in there. The IM, call and room classes block on the network and answer on
 * the main looper, so their work runs on a worker while the main looper is kept running.
 */
public final class ImTestSupport {

    public static BackendServer backend;
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private ImTestSupport() {
    }

    /**
     * One backend for all tests of this class loader: the REST client keeps the host it first
     * used, so a later test takes over the port an earlier one configured when that port is free.
     */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KlCore.context = app;
        Utils.init(app);
        if (backend == null) {
            RestClientConfigurator.getInstance().withContext(app).markReady();
            String host = RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.API_HOST);
            int port = URI.create(host).getPort();
            try {
                backend = BackendServer.start(port == 18089 ? 0 : port);
            } catch (IOException taken) {
                backend = BackendServer.start(0);
            }
        }
        System.setProperty("backend.url", backend.baseUrl());
        RestClientConfigurator.getInstance().withContext(app).withApiHost(backend.baseUrl() + "/")
                .withEncrypt(new ParamsUtils()).markReady();
        ARouter.init(app);
        return app;
    }

    public static UserInfo login(String account) throws Exception {
        return off(() -> RestClient.builder().setUrl("/matche/user/userApi/AutoRegisterOrLoginUser")
                .addParam("login_type", 2).addParam("login_account", account).buildSync(UserInfo.class).execute());
    }

    /** The IM connection of this device is the given user's. */
    public static void connectAs(UserInfo user) throws Exception {
        RongyunUtily.getInstance().logout2();
        RongyunUtily.connected = false;
        UserManager.getInstance().setUserInfo(user);
        RongyunUtily.getInstance().connect(user.ryToken);
        waitFor(() -> RongyunUtily.connected);
    }

    public static <T> T off(Callable<T> task) throws Exception {
        Future<T> future = WORKER.submit(task);
        waitFor(future::isDone);
        return future.get();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
