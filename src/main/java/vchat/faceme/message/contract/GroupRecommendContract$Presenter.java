package vchat.faceme.message.contract;

/**
 * Declares no methods. It only names the presenter side of the group recommend contract.
 */
public interface GroupRecommendContract$Presenter {
}
