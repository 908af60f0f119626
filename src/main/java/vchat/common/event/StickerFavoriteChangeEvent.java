package vchat.common.event;

/**
 * A sticker was added to the favourites.
 */
public class StickerFavoriteChangeEvent {

    public String name;

    public StickerFavoriteChangeEvent(String name) {
        this.name = name;
    }
}
