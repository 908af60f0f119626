/*
 * Marker interface with no members, implemented by LogImpl.
 */
package vchat.common.log;

public interface ILog {
}
