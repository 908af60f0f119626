/*
 * Bean wrapping one LogInfo record; LogImpl serializes it to a JSON line and LogDisplayActivity
 * parses it back.
 */
package vchat.common.log.bean;

public class LogContent {
    LogInfo info;

    public LogInfo getInfo() {
        return info;
    }

    public void setInfo(LogInfo info) {
        this.info = info;
    }


    public void setAppInfo(AppInfo appInfo) {

    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
    }

    public void setUserInfo(UserInfo userInfo) {
    }
}
