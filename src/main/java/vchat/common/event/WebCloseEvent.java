/*
 * A data-less event whose class is the only information delivered.
 */
package vchat.common.event;

public class WebCloseEvent {
}
