// Stand-in for the private native SDK com.inno.innosdk.pb.InnoMain (device risk token). It sends
// nothing: values handed over are dropped, and the token is a random id made once per install and
// kept in the app's preferences.
package com.inno.innosdk.pb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

public class InnoMain {
    private static final String PREFS = "inno_stand_in";
    private static final String KEY_TOKEN = "tk";

    public static void changeValueMap(Map<String, Object> map) {
    }

    public static synchronized String loadInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
