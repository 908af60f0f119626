/*
 * Marker interface for the home presenter, with no members.
 */
package vchat.faceme.message.presenter;

public interface IHomePresenter {
}
