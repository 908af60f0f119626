/*
 * Contract for the account network calls: requesting an SMS code, and logging in with or without a
 * verification code.
 */
package vchat.account.login.model;

import android.content.Context;

import vchat.common.entity.response.SmsCodeResponse;
import vchat.common.entity.response.UserInfo;

public interface IAccountManager {
  /**
   * Returns the server's response to the SMS request.
   */
  SmsCodeResponse sendSmsCode(Context context, String codeStr, String phone);

  UserInfo registerOrLogin(Context context, int nation, String log, String latitude,
                                  String loginAccount, String sign);

  UserInfo autoRegisterOrLogin(Context context, int nation, String log, String latitude, String loginAccount);
}
