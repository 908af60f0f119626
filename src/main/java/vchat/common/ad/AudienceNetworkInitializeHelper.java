/*
 * Starts the Audience Network SDK once per process with debug and test modes off, and logs the
 * SDK's initialization result message.
 */
package vchat.common.ad;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.kevin.core.utils.LogUtil;

public class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

    static void initialize2(Context context) {
        // Skipped when the SDK reports it is already initialized, so repeat calls do nothing.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AdSettings.setDebugBuild(false);
            AdSettings.setTestMode(false);

            LogUtil.d("adlog", "");
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new AudienceNetworkInitializeHelper())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        // The message goes to both the platform log under the tag FBAudienceNetwork and to
        // LogUtil.
        Log.d(
                "FBAudienceNetwork", result.getMessage());
        LogUtil.d("adlog","" + result.getMessage());
    }
}
