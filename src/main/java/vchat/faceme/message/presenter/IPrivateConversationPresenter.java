/*
 * Marker interface for private conversation presenters, with no members.
 */
package vchat.faceme.message.presenter;

public interface IPrivateConversationPresenter extends IConversationPresenter {
}
