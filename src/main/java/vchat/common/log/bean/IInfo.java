package vchat.common.log.bean;

/**
 * Where a log line's app, device and user details come from.
 */
public interface IInfo {

    AppInfo getAppInfo();

    DeviceInfo getDeviceInfo();

    UserInfo getUserInfo();
}
