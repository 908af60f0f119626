package vchat.faceme.tasks;

import com.kevin.core.http.net.config.RestClientConfigurator;

import java.util.Arrays;
import java.util.List;

import vchat.common.helper.config.ConfigServiceHandler;
import vchat.common.lanunchstarter.Task;
import vchat.common.util.ParamsUtils;
import vchat.faceme.application.LaunchTimeKeeper;

/**
 * Sets up the REST client: the backend address (the setting "backend.url"), ParamsUtils to add and
 * encrypt the shared request fields, and LaunchTimeKeeper to hold requests back while the start
 * decides where to go. Then the app-start config is fetched.
 */
public class RestClientTask extends Task {

    @Override
    public List<Class<? extends Task>> dependsOn() {
        return Arrays.asList(InitARouterTask.class, MmkvTask.class);
    }

    @Override
    public boolean needWait() {
        return true;
    }

    @Override
    public void run() {
        RestClientConfigurator.getInstance()
                .withContext(mContext)
                .withApiHost(System.getProperty("backend.url", "http://127.0.0.1:18089/"))
                .withEncrypt(new ParamsUtils())
                .withRestProxy(LaunchTimeKeeper.getInstance())
                .markReady();
        ConfigServiceHandler.initPrimaryConfig(mContext);
    }
}
