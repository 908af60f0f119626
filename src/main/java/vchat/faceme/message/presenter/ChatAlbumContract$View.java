package vchat.faceme.message.presenter;

/**
 * Marker contract with no methods; the album presenter works with ChatAlbumActivity as its view.
 */
public interface ChatAlbumContract$View {

}
