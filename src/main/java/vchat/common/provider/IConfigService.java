/*
 * ARouter provider contract whose implementation is initialized with an application Context.
 */
package vchat.common.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IConfigService extends IProvider{

    void initialize(Context application);
}
