/*
 * Carries nothing; its arrival alone is what receivers respond to.
 */
package vchat.common.event;

public class VisitorRefreshEvent {
}
