/*
 * ARouter provider contract for unread-message queries in the message module.
 */
package vchat.common.provider.message;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IMessageQueryProvider extends IProvider {

    //查询未读消息
    boolean hasUnreadMessages();

    //查询未读消息数
    int getUnreadCount();
}
