// Stand-in for Fabric Crashlytics' com.crashlytics.android.Crashlytics (crash reporting service).
// Nothing is kept or sent.
package com.crashlytics.android;

public class Crashlytics {
    public static void setUserIdentifier(String identifier) {
    }

    public static void setString(String key, String value) {
    }

    public static void logException(Throwable throwable) {
    }
}
