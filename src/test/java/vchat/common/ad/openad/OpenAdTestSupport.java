package vchat.common.ad.openad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.AdItem;
import vchat.common.entity.Ads;
import vchat.common.manager.ConfigManager;

/** An open ad as if the ad SDK had loaded one (the ad stand-ins load none). */
public final class OpenAdTestSupport {

    private OpenAdTestSupport() {
    }

    /** An open ad that counts its showings; the user closes it at once. */
    public static final class ShownAd implements IOpenAd {
        public int shown;

        @NotNull
        @Override
        public Ads getAds() {
            return new Ads();
        }

        @NotNull
        @Override
        public AdItem getAdItem() {
            return new AdItem();
        }

        @Override
        public boolean isAdInvalidated() {
            return false;
        }

        @Override
        public void release() {
        }

        @Override
        public void loadAd(Context context, ILoadCallback loadCallback) {
        }

        @Override
        public boolean loadSync(Context context) {
            return true;
        }

        @Override
        public boolean show(IShowCallback callback) {
            shown++;
            new Handler(Looper.getMainLooper()).post(callback::onClosed);
            return true;
        }
    }

    /** The open-ad config has a load list, and the manager holds this ad as loaded from it. */
    public static void load(IOpenAd ad) {
        ConfigManager.getInstance().getConfigInfo().openAd = new Gson().fromJson("{\"ad_load_list\":[{}]}", Ads.class);
        OpenAdManager.getInstance().ad = ad;
    }
}
