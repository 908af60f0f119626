/*
 * Contract for one interstitial wrapper: load with a unit id, show at a position, reload after
 * use, release, and read the load state.
 */
package vchat.common.ad.interstitial;

import android.content.Context;

public interface IInterstitialAd {

    void load(Context context, String adId);

    boolean show(int position);

    void setListener(InterstitialAdManager.IIntersitialAdListener listener);

    void reload(Context context);

    void release();

    int getState();
}
