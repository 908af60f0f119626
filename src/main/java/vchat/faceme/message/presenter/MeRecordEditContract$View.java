package vchat.faceme.message.presenter;

/**
 * Contract for the record edit view; it declares no members.
 */
public interface MeRecordEditContract$View {
}
