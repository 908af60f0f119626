/*
 * Empty marker: receivers act on its type, with no fields to read.
 */
package vchat.common.event;

public class Ad10CountChangeEvent {
}
