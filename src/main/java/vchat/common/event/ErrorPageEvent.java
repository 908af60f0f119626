/*
 * Fieldless event: only the type matters to whoever receives it.
 */
package vchat.common.event;

public class ErrorPageEvent {
}
