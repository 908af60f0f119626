package vchat.common.provider.message;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Each of the three deletes the conversation with the given target id, with its messages.
 */
public interface IMessageProvider extends IProvider {

    void deletePrivateConversation(String targetId);

    void deleteGroupConversation(String targetId);

    void deleteSystemConversation(String targetId);


    String getCurrentConversationId();
}
