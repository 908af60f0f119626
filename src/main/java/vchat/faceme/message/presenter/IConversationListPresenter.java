/*
 * Marker interface for conversation list presenters, with no members.
 */
package vchat.faceme.message.presenter;

public interface IConversationListPresenter extends IMessagePresenter {
}
