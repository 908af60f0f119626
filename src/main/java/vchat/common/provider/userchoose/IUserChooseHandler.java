/*
 * Contract for a share action: it sends a resource to the users or groups picked from a selection
 * list and reports a share type.
 */
package vchat.common.provider.userchoose;

import android.app.Activity;

import java.util.List;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.entity.TransmitResourceBean;

public interface IUserChooseHandler {
    void shareResource(Activity activity,
                       List<SearchTransmitBean> selectTransmitUserBeanList,
                       TransmitResourceBean resourceBean);
    int getShareType();
}
