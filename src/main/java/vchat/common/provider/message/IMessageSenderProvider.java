package vchat.common.provider.message;

import com.alibaba.android.arouter.facade.template.IProvider;

import io.rong.imlib.IRongCallback;

import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.GifMessageBean;

/**
 * chatType takes DisplayConversationType values. The share handlers pass a contact's ry id or a
 * group's name as targetId, and pass the text, or the image or video path, after the object.
 */
public interface IMessageSenderProvider extends IProvider {

    void sendMessageWithUploadCallback(int chatType, String targetId, Object object, int msgType,
                                       String conver, String object_name, int width, int height, String duration,
                                       RongyunUtily.RongPreMessageCallbackWithUpload<DisplayMessage> callback);

    void sendMessage(int chatType, String targetId, Object object, String text);

    /**
     * ShareMagicFaceHandler passes an image path as imageUrl, with its thumbnail.
     */
    void sendMessageWithExtra(int chatType, String targetId, Object object, String imageUrl, String thumbnail);

    void sendMessageWithDuration(int chatType, String targetId, Object object, String videoUrl, String thumbnail, long duration);

    void sendMessageWithCallback(int chatType, String targetId, Object object,
                                 String text, RongyunUtily.RongMessageCallback callback);

    void sendGifMessage(int chatType, String targetId, Object object, GifMessageBean gifMessageBean);

    void sendFingerGuessingGame(String chatRoomId, long roomId, Object roomUser, int result, IRongCallback.ISendMessageCallback callback);

    void sendRoomText(String chatRoomId, long roomId, Object roomUser,
                      String content, IRongCallback.ISendMessageCallback callback);

    void postMessage(int chatType, String targetId, Object object, String imagePath);

    void postMessageWithDuration(int chatType, String targetId, Object object, String videoPath, String thumbnail, long duration);

    void sendDiceGame(String chatRoomId, long roomId, Object roomUser, int result, IRongCallback.ISendMessageCallback callback);
}
