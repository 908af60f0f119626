/*
 * Marker interface for conversation presenters, with no members.
 */
package vchat.faceme.message.presenter;

public interface IConversationPresenter extends IMessagePresenter{
}
