/*
 * Picks a handler by GIF type: sticker, me and video types each get a fresh handler, and any other
 * value, null included, returns null.
 */
package vchat.common.im.messagehandle;

import vchat.common.greendao.im.ImGifBean;

public class MsgHandleFactory {
    public static MsgHandler create(ImGifBean.GifType type) {
        if (type == ImGifBean.GifType.STICKER_GIF) {
            return new StickerGifHandle();
        } else if (type == ImGifBean.GifType.ME_GIF) {
            return new MeGifHandle();
        } else if (type == ImGifBean.GifType.VIDEO_GIF) {
            return new UserGenerateGifHandle();
        }
        return null;
    }
}
