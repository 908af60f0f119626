/*
 * ARouter provider that reports a single call status as a boolean.
 */
package vchat.common.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IVideoServiceProvider extends IProvider {

    boolean getCallStatus();
}
