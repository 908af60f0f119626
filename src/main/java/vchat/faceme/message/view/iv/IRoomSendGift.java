package vchat.faceme.message.view.iv;

import vchat.common.entity.GiftBean;

/**
 * A room screen hosting the room gift panel; the panel hands it the gift picked, with the page
 * type it was picked on.
 */
public interface IRoomSendGift {
    void sendGift(int type, GiftBean gift);
}
