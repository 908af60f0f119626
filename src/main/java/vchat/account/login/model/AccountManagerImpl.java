/*
 * Account network calls that block until the server answers. Each method puts its request fields
 * into a map and builds a RestClient request for a fixed API path. It then runs the request
 * through buildSync and execute and returns the response parsed into the given class. The two
 * login calls send login_type 1 and the referrer stored in GoogleReferrerManager. Neither call
 * clears the referrer; the presenters clear it after a successful login.
 */
package vchat.account.login.model;

import android.content.Context;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import java.util.Map;
import java.util.WeakHashMap;

import vchat.common.entity.response.SmsCodeResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.perferrer.GoogleReferrerManager;

public class AccountManagerImpl implements IAccountManager {

  @Override
  public SmsCodeResponse sendSmsCode(Context context, String codeStr, String phone) {
    Map<String, Object> map = new WeakHashMap<>();
    map.put("country_code", codeStr);
    map.put("telephone", phone);
    RestClientBuilder builder = RestClient.builder();
    builder.setUrl("/matche/common/commonApi/SendSms");
    builder.setParams(map);
    return builder
        .buildSync(SmsCodeResponse.class)
        .execute();
  }

  @Override
  public UserInfo registerOrLogin(Context context, int nation, String log, String longitude,
                                  String loginAccount, String sign) {
    Map<String, Object> map = new WeakHashMap<>();
    map.put("login_type", 1);
    map.put("nation", nation);
    map.put("login_account", loginAccount);
    map.put("verification_code", sign);
    map.put("refer", GoogleReferrerManager.getInstance().getReferrer());

    RestClientBuilder builder = RestClient.builder();
    builder.setUrl("/matche/user/userApi/RegisterOrLoginUser");
    builder.setParams(map);
    return builder
        .buildSync(UserInfo.class)
        .execute();
  }

  @Override
  public UserInfo autoRegisterOrLogin(Context context, int nation, String log, String latitude, String loginAccount) {
    Map<String, Object> map = new WeakHashMap<>();
    map.put("login_type", 1);
    map.put("login_account", loginAccount);
    map.put("nation", nation);
    map.put("refer", GoogleReferrerManager.getInstance().getReferrer());
    RestClientBuilder builder = RestClient.builder();
    builder.setUrl("/matche/user/userApi/AutoRegisterOrLoginUser");
    builder.setParams(map);
    return builder
        .buildSync(UserInfo.class)
        .execute();
  }
}
