package vchat.common.log.bean;

/**
 * One logged event, kept until the log is saved.
 */
public class LogEvent {
}
