package vchat.common.ad;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.AdItem;
import vchat.common.entity.Ads;

/**
 * One loaded ad: the placement it was loaded for, the source entry that filled it, and whether the
 * platform still considers it usable.
 */
public interface IAd {
    @NotNull
    Ads getAds();

    @NotNull
    AdItem getAdItem();

    boolean isAdInvalidated();

    void release();
}
