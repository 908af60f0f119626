package vchat.common.log.bean;

/**
 * The user's details written with a log line.
 */
public class UserInfo {
}
