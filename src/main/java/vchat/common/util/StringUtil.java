/*
 * Small helpers for random integers and for turning the SIM card's country into a dialing code
 * through the CoreCountryCodes string array.
 */
package vchat.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.kevin.core.utils.LogUtil;

import vchat.common.R;

public class StringUtil {

    /**
     * x<sup>[0,max)</sup>
     */
    public static int randomInt(int max) {
        return (int) ((Math.random() * max) + 0);
    }

    /**
     * x<sup>[min, max]</sup>
     */
    public static int randomInRange(int from, int to) {
        // Inclusive on both ends: from 3 to 5 scales the random value by 3, giving 3, 4 or 5.
        return (int) (from + (Math.random() * (to - from + 1)));
    }

    /*
     * 获取国家代码
     */
    public static String getCountryZipCode(Context context) {
        String CountryID = "";
        String CountryZipCode = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CountryID = manager.getSimCountryIso().toUpperCase();
        LogUtil.verbose("getCountryZipCode", "CountryID--->>>" + CountryID);
        // Each entry is read as code,ISO; an entry without a comma throws, and the code part is
        // returned untrimmed. No match returns an empty string.
        String[] rl = context.getResources().getStringArray(R.array.CoreCountryCodes);
        for (String aRl : rl) {
            String[] g = aRl.split(",");
            if (g[1].trim().equals(CountryID.trim())) {
                CountryZipCode = g[0];
                break;
            }
            CountryZipCode="";
        }
        LogUtil.verbose("getCountryZipCode", "CountryZipCode--->>>" + CountryZipCode);
        return CountryZipCode;
    }
}
