/*
 * Contract for preparing a GIF message: handle gets the bean and its MessageExtra and reports the
 * outcome through ActionResult.
 */
package vchat.common.im.messagehandle;

import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.MessageExtra;
import vchat.common.im.RongyunUtily;
import vchat.common.mvp.ISingleTask;

public interface MsgHandler extends ISingleTask {

    void handle(ImGifBean bean, MessageExtra messageExtra, RongyunUtily.RongMessagePreHandler.ActionResult action);
}
