package vchat.faceme.message.contract;

/**
 * Declares no methods. It only names the presenter side of the new record contract.
 */
public interface NewRecordContract$Presenter {
}
