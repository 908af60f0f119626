package vchat.faceme.message.contract;

/**
 * Declares no methods. It only names the presenter side of the group chat contract.
 */
public interface GroupChatContract$Presenter {
}
