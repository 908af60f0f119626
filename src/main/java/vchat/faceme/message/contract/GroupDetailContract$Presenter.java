package vchat.faceme.message.contract;

/**
 * Declares no methods. It only names the presenter side of the group detail contract.
 */
public interface GroupDetailContract$Presenter {


}
