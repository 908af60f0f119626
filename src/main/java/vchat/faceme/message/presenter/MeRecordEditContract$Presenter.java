package vchat.faceme.message.presenter;

/**
 * Contract for the record edit presenter; it declares no members.
 */
public interface MeRecordEditContract$Presenter {
}
