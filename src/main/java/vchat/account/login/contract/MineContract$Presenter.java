package vchat.account.login.contract;

/**
 * Empty marker interface. MinePresenter takes its view type from ForegroundPresenter.
 */
public interface MineContract$Presenter {
}
