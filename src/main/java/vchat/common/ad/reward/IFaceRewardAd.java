/*
 * Contract for reward ads: load, listen, show by ad id, reload, release, and read load status.
 */
package vchat.common.ad.reward;

import android.content.Context;

public interface IFaceRewardAd {
    void load(Context context, String unitId, String position);
    void release();
    boolean show(Context activity, int adId);
    void setListener(BaseRewardAd.IFaceRewardAdListener listener);
    int getStatus();
    void reload(Context context);
}
