package vchat.common.log.bean;

/**
 * The device's details written with a log line.
 */
public class DeviceInfo {
}
