/*
 * Pairs the record editor's presenter and view; neither interface declares any methods.
 */
package vchat.faceme.message.presenter;

public interface MeRecordEditContract {

    interface Presenter {
    }

    interface View {
    }
}
