package vchat.common.helper.config;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.utils.LogUtil;

import vchat.common.entity.response.ConfigInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.IConfigService;

/**
 * The app-start config: fetched from the backend off the main thread and kept by ConfigManager,
 * which also stores it for the next start. A failed fetch keeps the config held before.
 */
@Route(path = "/app/configappstartservice")
public class AppStartConfigService implements IConfigService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void initialize(Context application) {
        RxTools2Kt.subscribeIo(new IExec<ConfigInfo>() {
            @Override
            public ConfigInfo execute() throws Exception {
                return RestClient.builder()
                        .setUrl("/matche/common/commonApi/AppStart")
                        .buildSync(ConfigInfo.class)
                        .execute();
            }

            @Override
            public void onSuccess(ConfigInfo value) {
                if (value != null) {
                    ConfigManager.getInstance().setConfigInfo(value);
                }
            }

            @Override
            public void onError(LocaleException exception) {
                LogUtil.e("config", "AppStart failed", exception);
            }
        });
    }
}
