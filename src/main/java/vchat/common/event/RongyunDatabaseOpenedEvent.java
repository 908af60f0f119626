/*
 * Carries no data; posting an instance is the whole signal.
 */
package vchat.common.event;

public class RongyunDatabaseOpenedEvent {
}
