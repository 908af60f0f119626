package vchat.common.log;

/**
 * Told when the buffered log events have been written to the log file.
 */
public interface ISave {
    void onSaved();
}
