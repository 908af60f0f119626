/*
 * Marker interface for group conversation presenters, with no members.
 */
package vchat.faceme.message.presenter;

public interface IGroupConversationPresenter extends IConversationPresenter {
}
