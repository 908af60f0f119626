/*
 * Marker event with no fields; receivers react to its type alone.
 */
package vchat.common.event;

public class RecordTransmitEvent {
}
