/*
 * Empty signal; receivers read no fields, only its type matters.
 */
package vchat.common.event;

public class NeedRechargeEvent {
}
