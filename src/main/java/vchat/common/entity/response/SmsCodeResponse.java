package vchat.common.entity.response;

/**
 * Data of /matche/common/commonApi/SendSms; the callers only need it to have come.
 */
public class SmsCodeResponse {
}
