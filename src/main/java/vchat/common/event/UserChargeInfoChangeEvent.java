/*
 * Pairs a user id with a ChargeInfo; userId starts at 0 and chargeInfo at null until the setters
 * run.
 */
package vchat.common.event;

import vchat.common.entity.ChargeInfo;

public class UserChargeInfoChangeEvent {
    long userId;
    ChargeInfo chargeInfo;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }
}
