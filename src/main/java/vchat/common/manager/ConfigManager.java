/*
 * Holds one app-wide ConfigInfo that is persisted as JSON in SPUtils under sp_config_info. It is
 * loaded when the singleton is first built and rewritten on every setConfigInfo or saveConfigInfo
 * call. The class also loads one asset typeface lazily, keeps share info in memory only, and
 * checks whether the logged-in user's telephone matches the config's ignoreWifiStateUser value.
 */
package vchat.common.manager;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.GsonUtil;

import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.ShareInfo;
import vchat.common.mvp.ISingleTask;

public class ConfigManager implements ISingleTask {
    private static ConfigManager instance;
    private static ConfigInfo configInfo;
    private Typeface typeface;
    private ShareInfo shareInfo;

    private ConfigManager() {
        // Passing the parsed value through setConfigInfo writes it straight back to preferences.
        setConfigInfo(GsonUtil.fromJson(SPUtils.getInstance().getString("sp_config_info"), ConfigInfo.class));
        init();
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private void init() {
    }

    public synchronized ConfigInfo getConfigInfo() {
        // getConfigInfo never returns null; a blank ConfigInfo exists only in memory until
        // something saves it.
        if (configInfo == null) {
            configInfo = new ConfigInfo();
        }

        return configInfo;
    }

    public Typeface getTypeface(){
        if (typeface == null){
            typeface = Typeface.createFromAsset(KlCore.getContext().getAssets(),"Roboto-BlackItalic.ttf");
        }
        return typeface;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public boolean isIgnoreWifiStateUser() {
        // True only when the stored value equals the current user's telephone; TextUtils.equals
        // also treats two nulls as equal.
        return TextUtils.equals(getConfigInfo().ignoreWifiStateUser, UserManager.getInstance().getUserInfo().telephone);
    }

    public synchronized void saveConfigInfo() {
        String data = GsonUtil.toJson(configInfo);
        SPUtils.getInstance().put("sp_config_info", data);
    }

    public void saveIgnoreWifiStateUser() {
        configInfo.ignoreWifiStateUser = String.valueOf(UserManager.getInstance().getUserInfo().telephone);
        saveConfigInfo();
    }

    public synchronized void setConfigInfo(ConfigInfo value) {
        configInfo = value;
        saveConfigInfo();
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }
}
