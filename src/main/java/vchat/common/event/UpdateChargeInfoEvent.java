/*
 * Pairs a charge order id string with its ChargeInfo; the two fields start null and are set and
 * read independently.
 */
package vchat.common.event;

import vchat.common.entity.ChargeInfo;

public class UpdateChargeInfoEvent {
    String chargeOrderId;
    ChargeInfo chargeInfo;

    public void setChargeOrderId(String chargeOrderId) {
        this.chargeOrderId = chargeOrderId;
    }

    public String getChargeOrderId() {
        return chargeOrderId;
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }
}
