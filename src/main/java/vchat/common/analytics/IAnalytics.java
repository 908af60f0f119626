/*
 * Lets callers record the last event time and ask whether analytics is enabled.
 */
package vchat.common.analytics;

public interface IAnalytics {
    void setLastEventTime(long time);

    boolean isEnabled();
}
