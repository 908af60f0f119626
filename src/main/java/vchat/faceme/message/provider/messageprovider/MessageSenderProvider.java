package vchat.faceme.message.provider.messageprovider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;

import io.rong.imlib.IRongCallback;

import vchat.common.im.ImMessageUtily;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.GifMessageBean;
import vchat.common.provider.message.IMessageSenderProvider;

/**
 * Routed sender for the other modules: each call builds its message bean through ImMessageUtily
 * and sends it to a private, group or system conversation (chatType) or, for the room calls, to a
 * chat room. "post" sends a local file, "send" a file that is already online.
 */
@Route(path = "/message/model/sender")
public class MessageSenderProvider implements IMessageSenderProvider {

    @Override
    public void init(Context context) {
    }

    /**
     * Sends a gift; the callback also hears when the message is prepared and while it uploads.
     */
    @Override
    public void sendMessageWithUploadCallback(int chatType, String targetId, Object object, int giftId,
                                              String giftName, String giftPath, int price, int isEffect, String effectUrl,
                                              RongyunUtily.RongPreMessageCallbackWithUpload<DisplayMessage> callback) {
        ImMessageUtily.getInstance().sendGiftMessage(chatType, object, targetId, giftId, giftName, giftPath, price, isEffect, effectUrl, callback);
    }

    @Override
    public void sendMessage(int chatType, String targetId, Object object, String text) {
        ImMessageUtily.getInstance().sendTextMessage(chatType, object, targetId, text, null);
    }

    /**
     * An image that is already online, shown from the local thumbnail until it loads.
     */
    @Override
    public void sendMessageWithExtra(int chatType, String targetId, Object object, String imageUrl, String thumbnail) {
        ImMessageUtily.getInstance().sendImageMessageFromUrl(chatType, object, targetId, imageUrl, thumbnail, null);
    }

    @Override
    public void sendMessageWithDuration(int chatType, String targetId, Object object, String videoUrl, String thumbnail, long duration) {
        ImMessageUtily.getInstance().sendVideoMessage(chatType, object, targetId, videoUrl, thumbnail, duration, null);
    }

    @Override
    public void sendMessageWithCallback(int chatType, String targetId, Object object, String text,
                                        RongyunUtily.RongMessageCallback callback) {
        ImMessageUtily.getInstance().sendTextMessage(chatType, object, targetId, text, callback);
    }

    /**
     * A like gif goes out as a like; any other gif as a video gif, from its local mp4 when that
     * file is here, else from its url.
     */
    @Override
    public void sendGifMessage(int chatType, String targetId, Object object, GifMessageBean gif) {
        if (gif.getType() == GifMessageBean.TYPE_USER_LIKE) {
            ImMessageUtily.getInstance().sendLikeGifMessage(chatType, object, targetId, gif.getStickerId(), gif.getThumbnail(),
                    gif.getMp4Path(), gif.getSize(), gif.getWidth(), gif.getHeight(), gif.getDisplay_size(), null);
        } else if (new File(gif.getMp4Path()).isFile()) {
            ImMessageUtily.getInstance().sendGifMessageFromFile(chatType, object, targetId, gif.getMp4Path(), gif.getThumbnail(),
                    gif.getDuration(), gif.getWidth(), gif.getHeight(), gif.getDisplay_size(), null);
        } else {
            ImMessageUtily.getInstance().sendGifMessage(chatType, object, targetId, gif.getMp4Path(), gif.getThumbnail(),
                    gif.getDuration(), gif.getWidth(), gif.getHeight(), gif.getDisplay_size(), null);
        }
    }

    /**
     * Finger guessing in a chat room: the room's IM id, the room id, the sending room user and
     * the result.
     */
    @Override
    public void sendFingerGuessingGame(String chatRoomId, long roomId, Object roomUser, int result, IRongCallback.ISendMessageCallback callback) {
        ImMessageUtily.getInstance().sendFingerGuessingGame(roomUser, chatRoomId, roomId, result, callback);
    }

    @Override
    public void sendRoomText(String chatRoomId, long roomId, Object roomUser, String content,
                             IRongCallback.ISendMessageCallback callback) {
        ImMessageUtily.getInstance().sendRoomText(roomUser, chatRoomId, roomId, content, callback);
    }

    @Override
    public void postMessage(int chatType, String targetId, Object object, String imagePath) {
        ImMessageUtily.getInstance().sendImageMessage(chatType, object, targetId, imagePath, null);
    }

    @Override
    public void postMessageWithDuration(int chatType, String targetId, Object object, String videoPath, String thumbnail, long duration) {
        ImMessageUtily.getInstance().sendVideoMessageFromFile(chatType, object, targetId, videoPath, thumbnail, duration, null);
    }

    /**
     * Dice in a chat room, with the same arguments as sendFingerGuessingGame.
     */
    @Override
    public void sendDiceGame(String chatRoomId, long roomId, Object roomUser, int result, IRongCallback.ISendMessageCallback callback) {
        ImMessageUtily.getInstance().sendDiceGame(roomUser, chatRoomId, roomId, result, callback);
    }
}
