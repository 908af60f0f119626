/*
 * Forwards a resource that has a network part to the chosen recipients by posting a transmit event
 * under share type 5.
 */
package vchat.common.provider.userchoose;

import android.app.Activity;

import java.util.List;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.entity.TransmitResourceBean;

public class TransmitHandler extends BaseHandler implements IUserChooseHandler {

    @Override
    public int getShareType() {
        return 5;
    }

    @Override
    public void shareResource(Activity activity, List<SearchTransmitBean> selectTransmitUserBeanList, TransmitResourceBean resourceBean) {
        // Without a network part, nothing is posted and no error is raised.
        if (resourceBean.getResourceNet() != null){
            postTransmitEvent(activity, selectTransmitUserBeanList, resourceBean.getResourceNet());
        }
    }
}
