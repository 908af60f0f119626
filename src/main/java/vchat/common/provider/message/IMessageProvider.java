package vchat.common.provider.message;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * All three entry points take the message as a raw string.
 */
public interface IMessageProvider extends IProvider {

    void handleMessageA(String message);

    void handleMessageB(String message);

    void handleMessageC(String message);


    String getPendingMessage();
}
