/*
 * Holds one list of TransmiteBean items by reference; the getter returns the same list the setter
 * stored, and null before any call.
 */
package vchat.common.event;

import java.util.ArrayList;

import vchat.common.entity.TransmiteBean;

public class TransmitOthersEvent {

    ArrayList<TransmiteBean> transmitList;

    public void setTransmitList(ArrayList<TransmiteBean> transmitList) {
        this.transmitList = transmitList;
    }

    public ArrayList<TransmiteBean> getTransmitList() {
        return transmitList;
    }
}
