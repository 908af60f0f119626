package vchat.faceme.contract;

/**
 * Declares no methods. It only names the presenter side of the main page contract.
 */
public interface MainPageContract$Presenter {
}
