// Stand-in for Unity Ads' com.unity3d.ads.UnityAds (an ad service). There is no ad here: no
// placement is ever ready, initialising reports an error to the listeners, and showing reports
// an error finish. Listener calls come on the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED,
        SHOW_ERROR
    }

    private static final List<IUnityAdsListener> listeners = new ArrayList<>();

    public static synchronized void addListener(IUnityAdsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    private static synchronized List<IUnityAdsListener> currentListeners() {
        return new ArrayList<>(listeners);
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsListener l : currentListeners()) {
                l.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no ads available");
            }
        });
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsListener l : currentListeners()) {
                l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement not ready");
                l.onUnityAdsFinish(placementId, FinishState.ERROR);
            }
        });
    }
}
