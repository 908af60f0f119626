package vchat.faceme.message.view.iv;

import vchat.common.entity.GiftBean;

/**
 * A screen hosting the gift panel; the panel hands it the gift picked for the user with this IM id.
 */
public interface ISendGift {
    void sendGift(String targetId, GiftBean gift);
}
