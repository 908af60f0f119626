/*
 * Copies intent extras into LoginCodeActivity's fields: mobile, countyCode and countyName as
 * strings, and nation as an int that keeps the field's current value when the extra is absent.
 * ARouter runs it when the activity calls inject.
 */
package vchat.account.login.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class LoginCodeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LoginCodeActivity substitute = (LoginCodeActivity)target;
    substitute.mMobile = substitute.getIntent().getStringExtra("mobile");
            substitute.nation = substitute.getIntent().getIntExtra("nation", substitute.nation);
    substitute.mCountyCode = substitute.getIntent().getStringExtra("countyCode");
    substitute.mCountyName = substitute.getIntent().getStringExtra("countyName");
  }
}
