package vchat.common.log.bean;

/**
 * The app's details written with a log line.
 */
public class AppInfo {
}
