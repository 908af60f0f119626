/*
 * Pairs the chat album's presenter and view; neither interface declares any methods.
 */
package vchat.faceme.message.presenter;

public interface ChatAlbumContract {

    interface Presenter {

    }

    interface View {

    }
}
