package vchat.common.provider.message;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * All three entry points take the message as a raw string.
 */
public interface IMessageProvider extends IProvider {

    void handleMessage(String message);

    void dispatchMessage(String message);

    void processMessage(String message);


    String getPendingMessage();
}
