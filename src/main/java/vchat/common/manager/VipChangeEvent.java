/*
 * Event carrying the membership state before and after a change; the old state may be null, but
 * the new one must not be.
 */
package vchat.common.manager;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 会员信息变化Event
 */
public class VipChangeEvent {
    private VipManager.VipInfo newVip;
    private VipManager.VipInfo oldVip;
    public VipChangeEvent(@Nullable VipManager.VipInfo oldVip, @Nonnull VipManager.VipInfo newVip) {
        this.newVip = newVip;
        this.oldVip = oldVip;
    }

    /**
     * True only when a known non-member becomes a member; a null old state gives false.
     */
    public boolean isBecameVip(){
        return oldVip != null && !oldVip.isVip() && newVip.isVip();
    }

    /**
     * Level-up means the diamond count grew; a null old state gives false.
     */
    public boolean isLevelUp(){
        return oldVip != null && newVip.getDiamond()>oldVip.getDiamond();
    }

    @Nonnull
    public VipManager.VipInfo getNewVip() {
        return newVip;
    }

    @Nullable
    public VipManager.VipInfo getOldVip() {
        return oldVip;
    }
}
