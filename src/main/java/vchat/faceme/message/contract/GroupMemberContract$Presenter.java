package vchat.faceme.message.contract;

/**
 * Declares no methods. It only names the presenter side of the group member contract.
 */
public interface GroupMemberContract$Presenter {


}
