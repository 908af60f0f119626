/*
 * Holds no fields, so it signals by its type and nothing else.
 */
package vchat.common.event;

public class VisitorsCountChangeEvent {
}
