/*
 * Starts the two configuration services held by ProviderFactory: initPrimaryConfig initializes the
 * app-start config service and initSecondaryConfig the general config service, each with the given
 * Context.
 */
package vchat.common.helper.config;

import android.content.Context;

import vchat.common.provider.ProviderFactory;

/**
 * Desc:项目配置文件管理类
 */
public class ConfigServiceHandler {

    public static void initPrimaryConfig(Context context) {
        ProviderFactory.getInstance().getConfigAppStartService().initialize(context);
    }

    public static void initSecondaryConfig(Context context) {
        ProviderFactory.getInstance().getConfigService().initialize(context);
    }
}
