/*
 * Supplies the common request fields and the encryption step for the HTTP layer through IEncrypt.
 * getParams gathers the token, app version, device and locale data, and the signed-in user's id
 * and nation into a new map. encryptParams turns any map into JSON with the shared Gson, passes it
 * through InnoSecureUtils.secureSo, and returns a map holding only the Base64 result under
 * "params". Locale codes map to server language ids through the static languages table, which the
 * static block fills once.
 */
package vchat.common.util;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.inno.innosdk.pb.InnoMain;
import com.inno.innosecure.InnoSecureUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.IEncrypt;
import com.kevin.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import vchat.common.R;
import vchat.common.entity.response.UserInfo;
import vchat.common.http.HttpHelper;
import vchat.common.manager.UserManager;

public class ParamsUtils implements IEncrypt {

    /**
     * Keys are lowercase ISO language codes; a language missing from this table is sent as id 0.
     */
    private final static Map<String, ServerLanguage> languages = new HashMap<>();

    static {
        LogUtil.debug("aaaaa", " " + R.drawable.bg_c426a31 + " " + R.drawable.bg_a82ac04 +
                "   " + R.drawable.bg_f8bf7d3 + "   " + R.drawable.bg_af8a484);

        // No entry passes country pairs, so each language resolves to its default code whatever
        // the country.
        languages.put("en", new ServerLanguage(0));
        languages.put("in", new ServerLanguage(1));
        languages.put("hi", new ServerLanguage(9));
        languages.put("th", new ServerLanguage(10));
        languages.put("ar", new ServerLanguage(11));
    }

    private static String encodeSecureParams(Context context, Map<String, Object> map) {
        try {
            // Any failure while serializing or securing is printed and yields an empty string, so
            // the request still carries a "params" key.
            byte[] result = InnoSecureUtils.secureSo(context, gson.toJson(map), "YOUR_INNO_SECURE_KEY");
            // NO_WRAP keeps the Base64 text on one line with no newline characters.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private Map<String, Object> wrapEncryptedParams(@Nullable Map<String, Object> map) {
        // 生成加密后的参数
        Map<String, Object> encryptParams = new WeakHashMap<>();
        String encodeParams = encodeSecureParams(KlCore.getContext(), map);
        encryptParams.put("params", encodeParams);
        return encryptParams;
    }

    @Override
    public Map<String, Object> encryptParams(Map<String, Object> params) {
        return wrapEncryptedParams(params);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> paramsMap = new WeakHashMap<>();
        paramsMap.put("token", HttpHelper.getToken());
        paramsMap.put("version", DeviceInfoUtil.getVersionName(KlCore.getContext()));
        //类型1表示Android系统
        paramsMap.put("platform", 1);
        //安卓设备是imei号
        paramsMap.put("imei", DeviceInfoUtil.getImei(KlCore.getContext()));

        Locale locale = KlCore.getContext().getResources().getConfiguration().locale;
        // lan is the numeric server id and lan_key the raw language code, so a Hindi locale sends
        // 9 and "hi".
        paramsMap.put("lan", getLanguageId(locale));
        paramsMap.put("lan_key", KlCore.getContext().getResources().getConfiguration().locale.getLanguage());
        paramsMap.put("brand", DeviceUtils.getManufacturer());
        paramsMap.put("model", Build.MODEL);
        paramsMap.put("mac", DeviceUtils.getMacAddress());
        paramsMap.put("osversioncode", Build.VERSION.SDK_INT);
        paramsMap.put("osversion", Build.VERSION.RELEASE);
        paramsMap.put("tk", InnoMain.loadInfo(KlCore.getContext()));
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // uid is only sent for a signed-in user; without one, global_nation falls back to 0.
        if (userInfo != null) {
            paramsMap.put("uid", userInfo.userId);
            paramsMap.put("global_nation", userInfo.nation);
        } else {
            paramsMap.put("global_nation", 0);
        }
        return paramsMap;
    }

    private static final class ServerLanguage {
        private Map<String, Integer> countryCodes;
        private int defaultCode;

        ServerLanguage(int defaultCode, Pair<String, Integer>... countryCodes) {
            this.defaultCode = defaultCode;
            // A varargs call with no pairs passes an empty array, not null, so this builds an
            // empty map and every lookup falls through to defaultCode.
            if (countryCodes != null) {
                this.countryCodes = new HashMap<>();
                for (Pair<String, Integer> pair : countryCodes) {
                    this.countryCodes.put(pair.first, pair.second);
                }
            }
        }

        int getCodeForCountry(String country) {
            if (this.countryCodes != null) {
                Integer code = this.countryCodes.get(country);
                if (code != null) {
                    return code;
                }
            }
            return defaultCode;
        }
    }

    public static int getLanguageId(Locale locale) {
        // Example: locale th_TH finds the "th" entry, and its country "th" has no override, giving
        // 10; fr_FR finds no entry and gives 0.
        ServerLanguage serverLanguage = languages.get(locale.getLanguage().toLowerCase());
        if (serverLanguage == null) return 0;
        return serverLanguage.getCodeForCountry(locale.getCountry().toLowerCase());
    }


    /**
     * Initialized after the static block, so that block must not use it; HTML escaping is off so
     * characters such as < and = stay literal in the JSON.
     */
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    @Deprecated
    public static Map<String, Object> passThrough(@Nullable Map<String, Object> map) {
        // Returns the same map object unchanged, including null.
        return map;
    }
}
