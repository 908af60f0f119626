package vchat.faceme.message.contract;

/**
 * Declares no methods, so GroupChatModel implements it with an empty body.
 */
public interface GroupChatContract$Model {
}
