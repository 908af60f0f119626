/*
 * Root marker interface for message presenters, with no members.
 */
package vchat.faceme.message.presenter;

public interface IMessagePresenter {
}
