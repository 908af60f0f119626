package vchat.faceme.message.presenter;

/**
 * Marker contract with no methods; ChatAlbumPresenter implements it next to its loader callbacks.
 */
public interface ChatAlbumContract$Presenter {

}
