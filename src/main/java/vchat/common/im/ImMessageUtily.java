/*
 * Builds chat message bodies (text, voice, image, video, GIF, sticker, gift, call and room game
 * messages) and hands them to RongyunUtily for sending, usually through a create method followed
 * by a matching send method. Media messages are sent with a pre-handler that either regenerates a
 * thumbnail before delivery or passes GIF work to a handler from MsgHandleFactory. Sending to a
 * contact list first resolves missing ids from phone numbers by a server call, then sends the same
 * message to each target and reports once through notifyBatchCallback after every reply has
 * arrived. Async steps run through RxTools2Kt.subscribe with ImMessageUtily.class passed along.
 */
package vchat.common.im;

import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.StringUtils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.RoomUser;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImMatchLikeBean;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.greendao.im.MessageExtra;
import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.greendao.im.room.ImDiceGameBean;
import vchat.common.greendao.im.room.ImFingerGuessingGameBean;
import vchat.common.greendao.im.room.ImRoomTextBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily.RongMessageCallback;
import vchat.common.im.RongyunUtily.RongMessagePreHandler;
import vchat.common.im.bean.ImContactsBean;
import vchat.common.im.bean.SendMessageBean;
import vchat.common.im.messagehandle.MsgHandleFactory;
import vchat.common.im.messagehandle.MsgHandler;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.util.ImageUtil;
import vchat.common.util.ParamsUtils;

public class ImMessageUtily implements ISingleTask {

    private static ImMessageUtily instance;

    private ImMessageUtily() {

    }

    /**
     * Lazily creates the single instance; the method is synchronized so concurrent first calls
     * still share one object.
     */
    public static synchronized ImMessageUtily getInstance() {
        if (instance == null) {
            instance = new ImMessageUtily();
        }
        return instance;
    }

    public void prepareImageBean(final String localPath, final Object sendTarget, final IImageBeanGenerate generate) {
        RxTools2Kt.subscribe(new IExec<ImImageBean>() {
            @Override
            public ImImageBean execute() throws Exception {

                ImImageBean bean = new ImImageBean();
                // sendToContact is set only when the target is a UserBase; any other object type
                // leaves it unset, and the same check is repeated in each create method below.
                if (sendTarget != null && sendTarget instanceof UserBase) {
                    bean.sendToContact = (UserBase) sendTarget;
                }

                File imageFile = new File(localPath);

                File thumbImage = ImageUtil.createThumbnail(imageFile);
                Uri localUri = Uri.fromFile(thumbImage);
                bean.uri = localUri;
                bean.setLocalPath(Uri.parse("file://" + localPath));
                bean.size = FileUtils.getLength(imageFile);

                return bean;
            }

            @Override
            public void onSuccess(ImImageBean imImageBean) {
                if (generate != null) {
                    generate.onGenerated(imImageBean);
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        }, ImMessageUtily.class);
    }

    /**
     * free_message 0 marks an ordinary text message; createFreeTextBean is identical except that
     * it stores 1.
     */
    public ImTextBean createTextBean(String content, Object sendTarget) {
        ImTextBean imTextBean = new ImTextBean();
        imTextBean.content = content;
        imTextBean.free_message = 0;
        if (sendTarget != null && sendTarget instanceof UserBase) {
            imTextBean.sendToContact = (UserBase) sendTarget;
        }
        return imTextBean;
    }

    public ImTextBean createFreeTextBean(String content, Object sendTarget) {
        ImTextBean imTextBean = new ImTextBean();
        imTextBean.content = content;
        imTextBean.free_message = 1;
        if (sendTarget != null && sendTarget instanceof UserBase) {
            imTextBean.sendToContact = (UserBase) sendTarget;
        }
        return imTextBean;
    }

    public ImVoiceBean createVoiceBean(String localPath, long duration, Object sendTarget) {
        // The (int) cast applies to duration before the division, so the value is integer-divided
        // by 1000 and clamped to at least 1: 2500 gives 2, and 999 gives 0, which is raised to 1.
        ImVoiceBean voiceBean = new ImVoiceBean(localPath, Math.max(((int) duration / 1000), 1), "");
        if (sendTarget != null && sendTarget instanceof UserBase) {
            voiceBean.sendToContact = (UserBase) sendTarget;
        }
        return voiceBean;
    }

    public ImMatchLikeBean createMatchLikeBean(String content, Object sendTarget) {
        ImMatchLikeBean matchLikeBean = new ImMatchLikeBean();
        if (sendTarget != null && sendTarget instanceof UserBase) {
            matchLikeBean.sendToContact = (UserBase) sendTarget;
        }
        matchLikeBean.content = content;
        return matchLikeBean;
    }

    /**
     * Returns a pre-handler only for image, video and gift beans; any other bean gets null, which
     * the send methods pass on unchanged. The handler runs ensureLocalUri asynchronously, then
     * reports the same bean through onContentReady, or calls result.onError if anything in that
     * step fails.
     */
    public RongMessagePreHandler buildMediaPreHandler(final BaseMediaMessageBean bean) {
        if (bean instanceof ImImageBean || bean instanceof ImVideoBean || bean instanceof ImGiftBean) {
            return new RongMessagePreHandler() {
                @Override
                public void handle(final RongMessagePreHandler.ActionResult result) {
                    RxTools2Kt.subscribe(new IExec<Object>() {
                        @Override
                        public Object execute() throws Exception {
                            ensureLocalUri(bean);
                            return null;
                        }

                        @Override
                        public void onSuccess(Object target) {
                            result.onContentReady(bean);
                        }

                        @Override
                        public void onError(@NotNull LocaleException e) {
                            result.onError();
                        }
                    }, ImMessageUtily.class);
                }
            };

        } else {
            return null;
        }
    }

    /**
     * Without an extra, GIF beans fall back to buildMediaPreHandler. With an extra, only an
     * ImGifBean gets a handler, and that handler is chosen when handle runs, from the bean's GIF
     * type through MsgHandleFactory; an unknown type throws a RuntimeException out of handle
     * instead of calling result.onError. A non-GIF bean with an extra gets null.
     */
    public RongMessagePreHandler buildGifPreHandler(final BaseMediaMessageBean baseMediaMessageBean, final MessageExtra messageExtra) {
        if (messageExtra == null) {
            return buildMediaPreHandler(baseMediaMessageBean);
        } else {
            if (baseMediaMessageBean instanceof ImGifBean) {
                return new RongMessagePreHandler() {
                    @Override
                    public void handle(RongMessagePreHandler.ActionResult result) {
                        ImGifBean me = (ImGifBean) baseMediaMessageBean;
                        MsgHandler gifHandler = MsgHandleFactory.create(me.type);
                        if (gifHandler == null)
                            throw new RuntimeException("没有定义Gif消息类型");
                        gifHandler.handle(me, messageExtra, result);
                    }
                };
            }
        }

        return null;
    }

    public ImImageBean createImageBean(String localPath, Object sendTarget) {
        ImImageBean imageBean = new ImImageBean();
        if (sendTarget != null && sendTarget instanceof UserBase) {
            imageBean.sendToContact = (UserBase) sendTarget;
        }
        File file = new File(localPath);
        imageBean.size = FileUtils.getLength(file);
        imageBean.uri = Uri.parse(localPath);
        imageBean.setLocalPath(Uri.parse("file://" + localPath));
        return imageBean;
    }

    /**
     * The remote url becomes the media URL; uri is set only for a non-empty localPath, so an empty
     * one leaves uri null and ensureLocalUri then skips making a thumbnail.
     */
    public ImImageBean createImageBeanFromUrl(String url, String localPath, Object sendTarget) {
        ImImageBean imageBean = new ImImageBean();
        if (sendTarget != null && sendTarget instanceof UserBase) {
            imageBean.sendToContact = (UserBase) sendTarget;
        }
        if (!TextUtils.isEmpty(localPath)) {
            imageBean.uri = Uri.parse(localPath);
        }
        imageBean.setMediaUrl(Uri.parse(url));
        return imageBean;
    }

    /**
     * duration is an int here but is reduced the same way, so 3000 gives 3 and 400 gives 1. webUrl
     * becomes the media URL, imgUrl the preview uri, and the type is VIDEO_GIF.
     */
    public ImGifBean createVideoGifBean(String webUrl, String imgUrl, int duration, int width, int height, String disPlaySize, Object sendTarget) {
        ImGifBean gifBean = new ImGifBean();
        if (sendTarget != null && sendTarget instanceof UserBase) {
            gifBean.sendToContact = (UserBase) sendTarget;
        }
        gifBean.uri = Uri.parse(imgUrl);
        gifBean.setMediaUrl(Uri.parse(webUrl));
        gifBean.duration = Math.max((duration / 1000), 1);
        gifBean.width = width;
        gifBean.height = height;
        gifBean.display_size = disPlaySize;
        gifBean.type = ImGifBean.GifType.VIDEO_GIF;
        return gifBean;
    }

    /**
     * Marks the GIF as LIKE_GIF and takes size from the caller rather than from a file;
     * sendLikeGifMessage sends it without a pre-handler.
     */
    public ImGifBean createLikeGifBean(int stickerId, String imgPath, String webUrl, int size, int width, int height, String disPlaySize, Object sendTarget) {
        ImGifBean gifBean = new ImGifBean();
        gifBean.stickerId = stickerId;
        if (sendTarget != null && sendTarget instanceof UserBase) {
            gifBean.sendToContact = (UserBase) sendTarget;
        }
        gifBean.uri = Uri.parse(imgPath);
        gifBean.setMediaUrl(Uri.parse(webUrl));
        gifBean.size = size;
        gifBean.width = width;
        gifBean.height = height;
        gifBean.display_size = disPlaySize;
        gifBean.type = ImGifBean.GifType.LIKE_GIF;
        return gifBean;
    }

    /**
     * Text goes through plain sendMessage2, with no pre-handler and no extra.
     */
    public void sendTextMessage(int conversationType, Object sendTarget, String targetId, String content, RongMessageCallback callback) {
        ImTextBean textBean = createTextBean(content, sendTarget);
        RongyunUtily.getInstance().sendMessage2(conversationType, targetId, textBean, callback);
    }

    public void sendTextMessageFromText(int conversationType, Object sendTarget, String targetId, String content, RongMessageCallback callback) {
        ImTextBean textBean = createFreeTextBean(content, sendTarget);
        RongyunUtily.getInstance().sendMessage2(conversationType, targetId, textBean, callback);
    }

    public void sendVoiceMessage(int conversationType, Object sendTarget, String targetId, String localPath, long duration, RongMessageCallback callback) {
        ImVoiceBean voiceBean = createVoiceBean(localPath, duration, sendTarget);
        RongyunUtily.getInstance().sendMessage2(conversationType, targetId, voiceBean, callback);
    }

    /**
     * A local image goes through sendMessageWithPreHandler with a null extra and the media
     * pre-handler, so its thumbnail is rebuilt before it is sent.
     */
    public void sendImageMessage(int conversationType, Object sendTarget, String targetId, String localPath, RongMessageCallback callback) {
        ImImageBean imageBean = createImageBean(localPath, sendTarget);
        RongyunUtily.getInstance().sendMessageWithPreHandler(conversationType, targetId, imageBean, null, callback, buildMediaPreHandler(imageBean));
    }

    public void sendImageMessageFromUrl(int conversationType, Object sendTarget, String targetId, String imageUrl, String localPath, RongMessageCallback callback) {
        ImImageBean imageBean = createImageBeanFromUrl(imageUrl, localPath, sendTarget);
        RongyunUtily.getInstance().sendMessageWithPreHandler(conversationType, targetId, imageBean, null, callback, buildMediaPreHandler(imageBean));
    }

    /**
     * Replaces uri with a thumbnail made from the file at uri's path; a null uri leaves the bean
     * unchanged. It is called from the media pre-handler's execute step, so any exception it
     * throws reaches that handler's onError.
     */
    public void ensureLocalUri(BaseMediaMessageBean imageBean) {
        Uri localUri = imageBean.uri;
        if (localUri != null) {
            File file = new File(localUri.getPath());

            File thumbImage = ImageUtil.createThumbnail(file);
            imageBean.uri = Uri.fromFile(thumbImage);

        }
    }

    /**
     * localPath is passed to createVideoBeanFromUrl, where it becomes the media URL, and imgPath
     * becomes the preview uri; a video file on disk goes through sendVideoMessageFromFile instead.
     */
    public void sendVideoMessage(int conversationType, Object sendTarget, String targetId, String localPath, String imgPath, long duration, RongMessageCallback callback) {
        ImVideoBean videoBean = createVideoBeanFromUrl(localPath, imgPath, duration, sendTarget);
        RongyunUtily.getInstance().sendMessageWithPreHandler(conversationType, targetId, videoBean, null, callback, buildMediaPreHandler(videoBean));
    }

    public void sendVideoMessageFromFile(int conversationType, Object sendTarget, String targetId, String videoPath, String imgPath, long duration, RongMessageCallback callback) {
        ImVideoBean videoBean = createVideoBeanFromFile(videoPath, imgPath, duration, sendTarget);
        RongyunUtily.getInstance().sendMessageWithPreHandler(conversationType, targetId, videoBean, null, callback, buildMediaPreHandler(videoBean));
    }

    /**
     * Sets the media URL from url and sets uri only for a non-empty localPath; duration is reduced
     * as in createVoiceBean, so 61000 gives 61.
     */
    public ImVideoBean createVideoBeanFromUrl(String url, String localPath, long duration, Object sendTarget) {
        ImVideoBean bean = new ImVideoBean();
        if (sendTarget != null && sendTarget instanceof UserBase) {
            bean.sendToContact = (UserBase) sendTarget;
        }
        if (!TextUtils.isEmpty(localPath)) {
            bean.uri = Uri.parse(localPath);
        }
        bean.setMediaUrl(Uri.parse(url));
        bean.duration = Math.max((int) duration / 1000, 1);
        return bean;
    }

    //创建video消息
    public ImVideoBean createVideoBeanFromFile(String localVideoPath, String imgUri, long duration, Object sendTarget) {
        File videoFile = new File(localVideoPath);
        ImVideoBean bean = new ImVideoBean();
        if (sendTarget != null && sendTarget instanceof UserBase) {
            bean.sendToContact = (UserBase) sendTarget;
        }
        bean.uri = Uri.parse(imgUri);
        bean.setName(localVideoPath.hashCode() + ".mp4");
        bean.setLocalPath(Uri.parse("file://" + localVideoPath));
        bean.size = FileUtils.getLength(videoFile);
        bean.duration = Math.max((int) duration / 1000, 1);
        return bean;
    }

    /**
     * Call beans default hang_up_type to USER_CLOSE and record the call type as the start type
     * along with the current user's id as the caller; getUserInfo() is dereferenced, so a
     * logged-in user is required.
     */
    public ImCallMessageBean createCallMessageBean(ImCallMessageBean.CallType type, Object sendTarget, String channelId) {
        ImCallMessageBean bean = new ImCallMessageBean();
        bean.callType = type;
        if (sendTarget != null && sendTarget instanceof UserBase) {
            bean.sendToContact = (UserBase) sendTarget;
        }
        bean.channelId = channelId;
        bean.hang_up_type = ImCallMessageBean.HangUpType.USER_CLOSE;
        bean.start_call_type = type;   //开始呼叫的类型
        bean.start_user_id = UserManager.getInstance().getUserInfo().userId;  //开始呼叫的人
        return bean;
    }

    /**
     * Stickers are sent through sendMessage2 without a pre-handler or extra.
     */
    public void sendStickerMessage(int conversationType, Object sendTarget, String targetId, int stickerId, String mediaUrl, int width, int height, String display_size, RongMessageCallback callback) {
        ImStickerPngBean stickerPngBean = createStickerPngBean(stickerId, mediaUrl, width, height, display_size, sendTarget);
        RongyunUtily.getInstance().sendMessage2(conversationType, targetId, stickerPngBean, callback);
    }

    public ImStickerPngBean createStickerPngBean(int stickerId, String mediaUrl, int width, int height, String display_size, Object sendTarget) {
        ImStickerPngBean bean = new ImStickerPngBean();
        bean.setMediaUrl(Uri.parse(mediaUrl));
        bean.stickerId = stickerId;
        if (sendTarget != null && sendTarget instanceof UserBase) {
            bean.sendToContact = (UserBase) sendTarget;
        }
        bean.width = width;
        bean.height = height;
        bean.display_size = display_size;
        bean.type = ImStickerPngBean.StickerPngType.NORMAL;
        return bean;
    }

    public void sendSayHelloMessage(int conversationType, Object sendTarget, String targetId, int stickerId, String mediaUrl, String display_size, RongMessageCallback callback) {
        // Width and height are passed as -1, and the type is set after creation, so SAY_HELLO
        // overrides the NORMAL value that createStickerPngBean stores.
        ImStickerPngBean sayHelloBean = createStickerPngBean(stickerId, mediaUrl, -1, -1, display_size, sendTarget);
        sayHelloBean.type = ImStickerPngBean.StickerPngType.SAY_HELLO;
        RongyunUtily.getInstance().sendMessage2(conversationType, targetId, sayHelloBean, callback);
    }

    /**
     * The bean comes from createStickerGifBean, so its type is STICKER_GIF, and the extra carries
     * only webUrl; because the extra is non-null, buildGifPreHandler routes the send through the
     * MsgHandleFactory handler for that type.
     */
    public void sendMeGifMessage(int conversationType, Object sendTarget, String targetId, int stickerId, String imgPath, String webUrl, int size, int width, int height, String disPlaySize, RongMessageCallback callback) {
        ImGifBean mGifBean = createStickerGifBean(stickerId, imgPath, webUrl, size, width, height, disPlaySize, sendTarget);
        MessageExtra messageExtra = MessageExtra.PreHandlerGifInfo.obtain(webUrl);
        RongyunUtily.getInstance().sendMessageWithPreHandler(conversationType, targetId, mGifBean, messageExtra, callback, buildGifPreHandler(mGifBean, messageExtra));
    }

    /**
     * Same fields as createMeGifBean; only the type differs (STICKER_GIF here).
     */
    public ImGifBean createStickerGifBean(int stickerId, String imgPath, String webUrl, int size, int width, int height, String disPlaySize, Object sendTarget) {
        ImGifBean gifBean = new ImGifBean();
        gifBean.setMediaUrl(Uri.parse(webUrl));
        gifBean.stickerId = stickerId;
        if (sendTarget != null && sendTarget instanceof UserBase) {
            gifBean.sendToContact = (UserBase) sendTarget;
        }
        gifBean.uri = Uri.parse(imgPath);
        gifBean.size = size;
        gifBean.width = width;
        gifBean.height = height;
        gifBean.display_size = disPlaySize;
        gifBean.type = ImGifBean.GifType.STICKER_GIF;
        return gifBean;
    }


    /**
     * Marks the GIF as ME_GIF; the uri argument becomes the preview and webUrl the media URL.
     */
    public ImGifBean createMeGifBean(int stickerId, String uri, String webUrl, int size, int width, int height, String disPlaySize, Object sendTarget) {
        ImGifBean imGifBean = new ImGifBean();
        imGifBean.stickerId = stickerId;
        imGifBean.uri = Uri.parse(uri);
        if (sendTarget != null && sendTarget instanceof UserBase) {
            imGifBean.sendToContact = (UserBase) sendTarget;
        }
        imGifBean.size = size;
        imGifBean.width = width;
        imGifBean.height = height;
        imGifBean.display_size = disPlaySize;
        imGifBean.setMediaUrl(Uri.parse(webUrl));
        imGifBean.type = ImGifBean.GifType.ME_GIF;
        return imGifBean;
    }

    /**
     * The extra carries original_url, width, height and the intensity, overlay and temperature
     * values, which reach the ME_GIF handler picked by buildGifPreHandler.
     */
    public void sendGifMessageWithExtra(int conversationType, Object sendTarget, String targetId, int stickerId, String imgPath, String webUrl, String original_url, int size, int width, int height, String disPlaySize, float intensity, float overlay, float temperature, RongMessageCallback callback) {
        ImGifBean mGifBean = createMeGifBean(stickerId, imgPath, webUrl, size, width, height, disPlaySize, sendTarget);
        MessageExtra messageExtra = MessageExtra.PreHandlerGifInfo.obtain(webUrl, original_url, width, height, intensity, overlay, temperature);
        RongyunUtily.getInstance().sendMessageWithPreHandler(conversationType, targetId, mGifBean, messageExtra, callback, buildGifPreHandler(mGifBean, messageExtra));
    }

    /**
     * filePath goes to createVideoGifBean, where it becomes the media URL rather than a local
     * path; the extra carries only width and height.
     */
    public void sendGifMessage(int conversationType, Object sendTarget, String targetId, String filePath, String imgPath, int duration, int width, int height, String disPlaySize, RongMessageCallback callback) {
        ImGifBean videoGifBean = createVideoGifBean(filePath, imgPath, duration, width, height, disPlaySize, sendTarget);   //创建视频gif
        MessageExtra messageExtra = MessageExtra.PreHandlerGifInfo.obtain(width, height);

        RongyunUtily.getInstance().sendMessageWithPreHandler(conversationType, targetId, videoGifBean, messageExtra, callback, buildGifPreHandler(videoGifBean, messageExtra));
    }

    /**
     * Same as sendGifMessage except that the bean comes from a file on disk, so its name, local
     * path and size come from that file.
     */
    public void sendGifMessageFromFile(int conversationType, Object sendTarget, String targetId, String filePath, String imgPath, int duration, int width, int height, String disPlaySize, RongMessageCallback callback) {
        ImGifBean videoGifBean = createVideoGifBeanFromFile(filePath, imgPath, duration, width, height, disPlaySize, sendTarget);   //创建视频gif
        MessageExtra messageExtra = MessageExtra.PreHandlerGifInfo.obtain(width, height);

        RongyunUtily.getInstance().sendMessageWithPreHandler(conversationType, targetId, videoGifBean, messageExtra, callback, buildGifPreHandler(videoGifBean, messageExtra));
    }

    /**
     * The name is built from the path's hashCode plus ".mp4", size is read from the file, and
     * duration is reduced as elsewhere, so 1500 gives 1.
     */
    public ImGifBean createVideoGifBeanFromFile(String filePath, String imgPath, int duration, int width, int height, String disPlaySize, Object sendTarget) {
        File videoFile = new File(filePath);
        ImGifBean gifBean = new ImGifBean();
        if (sendTarget != null && sendTarget instanceof UserBase) {
            gifBean.sendToContact = (UserBase) sendTarget;
        }
        gifBean.uri = Uri.parse(imgPath);
        gifBean.setName(filePath.hashCode() + ".mp4");
        gifBean.setLocalPath(Uri.parse("file://" + filePath));
        gifBean.size = FileUtils.getLength(videoFile);
        gifBean.duration = Math.max((duration / 1000), 1);
        gifBean.width = width;
        gifBean.height = height;
        gifBean.display_size = disPlaySize;
        gifBean.type = ImGifBean.GifType.VIDEO_GIF;
        return gifBean;
    }

    /**
     * Like GIFs are sent through sendMessage2 with no pre-handler, so no thumbnail step runs for
     * them.
     */
    public void sendLikeGifMessage(int conversationType, Object sendTarget, String targetId, int stickerId, String imagePath, String mediaUrl, int size, int width, int height, String display_size, RongMessageCallback callback) {
        ImGifBean likeGifBean = createLikeGifBean(stickerId, imagePath, mediaUrl, size, width, height, display_size, sendTarget);
        RongyunUtily.getInstance().sendMessage2(conversationType, targetId, likeGifBean, callback);
    }

    //发送礼物
    public void sendGiftMessage(int type, Object sendTarget, String targetId, int giftId, String giftName, String uri, int price, int isEffect, String effectUrl, RongMessageCallback callback) {
        // Gift beans qualify for the media pre-handler, so the gift's uri is turned into a
        // thumbnail before sending.
        ImGiftBean imGiftBean = createGiftBean(giftId, giftName, uri, price, isEffect, effectUrl, sendTarget);
        RongyunUtily.getInstance().sendMessageWithPreHandler(type, targetId, imGiftBean, null, callback, buildMediaPreHandler(imGiftBean));
    }

    public ImGiftBean createGiftBean(int giftId, String giftName, String uri, int price, int isEffect, String effectUrl, Object sendTarget) {
        ImGiftBean imGiftBean = new ImGiftBean();
        if (sendTarget != null && sendTarget instanceof UserBase) {
            imGiftBean.sendToContact = (UserBase) sendTarget;
        }
        imGiftBean.price = price;
        imGiftBean.giftId = giftId;
        imGiftBean.isEffect = isEffect;
        imGiftBean.effectUrl = effectUrl;
        imGiftBean.giftName = giftName;
        imGiftBean.uri = Uri.parse(uri);
        imGiftBean.setLocalPath(Uri.parse("file://" + uri));
        return imGiftBean;
    }

    //发送RawMessage
    public void sendRawMessage(int conversationType, String targetId, MessageContent messageContent, RongMessageCallback callback) {
        // Sends an already built MessageContent unchanged through sendMessage2.
        RongyunUtily.getInstance().sendMessage2(conversationType, targetId, messageContent, callback);
    }

    public ImCallMessageBean createCallMessage(ImCallMessageBean.CallType type, UserBase target) {
        // The channel id joins the current user's id, the target's id and the current time in
        // milliseconds with underscores, for example "7_42_1000", and then passes it through
        // StringUtils.encode; target must be non-null and a user must be logged in.
        return createCallMessageBean(type, target, StringUtils.encode(UserManager.getInstance().getUserInfo().userId + "_" + target.getUserId() + "_" + System.currentTimeMillis()));
    }

    /**
     * Receives the bean built by prepareImageBean; it is called only when that build succeeds.
     */
    public interface IImageBeanGenerate {
        void onGenerated(ImImageBean bean);
    }

    //创建房间的文字聊天
    public ImRoomTextBean createRoomTextBean(String content, Object targetId, long roomId) {
        // The Object argument, when it is a RoomUser, becomes the message's sender (from_user)
        // even though it is named targetId; roomId is stored in the message body.
        ImRoomTextBean bean = new ImRoomTextBean();
        bean.setContent(content);
        bean.setRoom_id(roomId);
        if (targetId != null && targetId instanceof RoomUser) {
            bean.setFrom_user((RoomUser) targetId);
        }
        return bean;
    }

    //创建房间的游戏聊天
    public ImDiceGameBean createDiceGameBean(int result, Object targetId, long roomId) {
        // The dice result is stored as given, with no range check; the sender is set as in
        // createRoomTextBean.
        ImDiceGameBean bean = new ImDiceGameBean();
        bean.setResult(result);
        bean.setRoom_id(roomId);
        if (targetId != null && targetId instanceof RoomUser) {
            bean.setFrom_user((RoomUser) targetId);
        }
        return bean;
    }

    //创建猜拳游戏消息
    public ImFingerGuessingGameBean createFingerGuessingBean(int result, Object targetId, long roomId) {
        // Stores the finger-guessing result as given and sets the sender as in createRoomTextBean.
        ImFingerGuessingGameBean bean = new ImFingerGuessingGameBean();
        bean.setResult(result);
        bean.setRoom_id(roomId);
        if (targetId != null && targetId instanceof RoomUser) {
            bean.setFrom_user((RoomUser) targetId);
        }
        return bean;
    }

    //发送房间的文字聊天
    public void sendRoomText(Object targetId, String targetIdid, long roomId, String content, IRongCallback.ISendMessageCallback callback) {
        // The String id is what sendChatroomMessage receives, along with two empty strings, and
        // the callback is Rong's ISendMessageCallback rather than RongMessageCallback.
        ImRoomTextBean textBean = createRoomTextBean(content, targetId, roomId);
        RongyunUtily.getInstance().sendChatroomMessage(targetIdid, textBean, "", "", callback);
    }

    //发送房间的游戏消息（骰子）
    public void sendDiceGame(Object targetId, String targetIdid, long roomId, int result, IRongCallback.ISendMessageCallback callback) {
        // Builds the dice body and sends it through the same chat room path as sendRoomText.
        ImDiceGameBean diceGameBean = createDiceGameBean(result, targetId, roomId);
        RongyunUtily.getInstance().sendChatroomMessage(targetIdid, diceGameBean, "", "", callback);
    }

    //发送房间的游戏消息（猜拳）
    public void sendFingerGuessingGame(Object targetId, String targetIdid, long roomId, int result, IRongCallback.ISendMessageCallback callback) {
        // Builds the finger-guessing body and sends it through the same chat room path as
        // sendRoomText.
        ImFingerGuessingGameBean gameBean = createFingerGuessingBean(result, targetId, roomId);
        RongyunUtily.getInstance().sendChatroomMessage(targetIdid, gameBean, "", "", callback);
    }

    //--------------------------发消息给多个人（通讯录）
    //-start-/

    public void sendToEach(final List<SendMessageBean> targets, final MessageContent msg, final RongMessageCallback callback) {
        // Sends one shared message object to every target. pendingCount is a one-element array so
        // the anonymous callbacks can increment it, and both success and error count toward total,
        // so notifyBatchCallback runs exactly once, when the last reply arrives. Example: with 3
        // targets where the second fails, the third reply triggers onError with a list holding
        // that one target. onAttached is ignored.
        final List<SendMessageBean> errorTargets = new ArrayList<>();
        if (targets != null) {
            final int total = targets.size();
            final int[] pendingCount = {0};
            for (final SendMessageBean target : targets) {
                int caseType = target.type;
                String caseId = target.targetId;
                RongyunUtily.getInstance().sendMessage2(caseType, caseId, msg, new RongMessageCallback() {
                    @Override
                    public void onAttached(Object message) {

                    }

                    @Override
                    public void onSuccess(Object message) {
                        pendingCount[0]++;
                        if (pendingCount[0] == total) {
                            notifyBatchCallback(errorTargets, callback);
                        }
                    }

                    @Override
                    public void onError(Object message, Object retError) {
                        errorTargets.add(target);
                        pendingCount[0]++;
                        if (pendingCount[0] == total) {
                            notifyBatchCallback(errorTargets, callback);
                        }
                    }
                });
            }

        } else if (callback != null) {
            // A null target list reports an error at once, passing the message and code 0.
            callback.onError(msg, 0);
        }
    }


    /**
     * 发送视频给多个人
     */
    public void sendVideoToTargets(final List<SendMessageBean> targets, String localPath, String imgPath, int duration, final RongMessageCallback callback) {
        // One video bean is built with a null sendTarget and shared by every target.
        final ImVideoBean videoBean = createVideoBeanFromFile(localPath, imgPath, duration, null);
        boolean need_runtime_resolve = false;
        if (targets != null) {
            for (SendMessageBean target : targets) {
                // A single target without an id switches the whole batch to phone-number
                // resolution.
                if (TextUtils.isEmpty(target.targetId)) {
                    need_runtime_resolve = true;
                }
            }
        }

        if (need_runtime_resolve) {
            resolveTelephoneTargets(targets, videoBean, callback);
        } else {
            sendToEach(targets, videoBean, callback);
        }

    }

    /**
     * 解析电话号码列表并发送
     */
    public void resolveTelephoneTargets(final List<SendMessageBean> targets, final MessageContent messageContent, final RongMessageCallback callback) {
        // Only targets lacking an id contribute their phoneNumber (through toString), and the
        // collected list is posted under "telephones"; ParamsUtils.passThrough is applied to
        // params before they are set on the request.
        final WeakHashMap<String, Object> params = new WeakHashMap<>();
        List<String> phone = new ArrayList<>();
        for (SendMessageBean target : targets) {
            if (TextUtils.isEmpty(target.targetId)) {
                phone.add(target.phoneNumber.toString());
            }
        }
        params.put("telephones", phone);

        RxTools2Kt.subscribe(new IExec<ImContactsBean>() {
            @Override
            public ImContactsBean execute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/GetRemarkRyIds");
                ParamsUtils.passThrough(params);
                builder.setParams(params);
                return builder.buildSync(ImContactsBean.class).execute();
            }

            @Override
            public void onSuccess(ImContactsBean imContactsBean) {
                // Ids must be assigned before sendToEach runs, because sendToEach reads each
                // target's targetId at send time.
                assignTargetIds(imContactsBean, targets);
                sendToEach(targets, messageContent, callback);
            }

            // If the lookup fails, nothing is sent and the callback receives an error with code 0.
            @Override
            public void onError(@NotNull LocaleException e) {
                if (callback != null) {
                    callback.onError(messageContent, 0);
                }
            }
        }, ImMessageUtily.class);

    }

    /**
     * 归约为手机号->用户ID
     */
    public void assignTargetIds(ImContactsBean bean, List<SendMessageBean> target) {
        // Matches contacts to targets by phone: for each contact whose telephone is all digits,
        // every target with an equal phoneNumber receives the contact's ry_id, and a later contact
        // with the same number overwrites an earlier one. A null bean changes nothing, and any
        // exception is printed and ends matching, leaving the remaining targets as they were.
        if (bean != null) {
            try {
                for (ImContactsBean.ImContact contact : bean.getLists()) {
                    String ry_id = contact.getRy_id();
                    String telephone = contact.getTelephone();
                    if (TextUtils.isDigitsOnly(telephone)) {
                        for (SendMessageBean message : target) {
                            if (telephone.equals(message.phoneNumber)) {
                                message.targetId = ry_id;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendImagesToTargets(final List<SendMessageBean> targets, String localPath, final RongMessageCallback callback) {
        // The image bean is prepared once, with no send target, and the same bean is sent to every
        // target once it is ready.
        prepareImageBean(localPath, null, new IImageBeanGenerate() {
            @Override
            public void onGenerated(ImImageBean bean) {
                sendToEach(targets, bean, callback);
            }
        });
    }

    /**
     * 用于通知所有异步发送是否完成，如果有错误就通知错误
     */
    public void notifyBatchCallback(List<SendMessageBean> errorList, RongMessageCallback callback) {
        // With any failures, onError receives the list of failed targets in place of a message,
        // with code 0; otherwise onSuccess receives a fresh placeholder Object. A null callback is
        // skipped in both cases.
        if (errorList != null && errorList.size() > 0) {
            if (callback != null) {
                callback.onError(errorList, 0);
            }
        } else {
            if (callback != null) {
                callback.onSuccess(new Object());
            }
        }
    }
//-end-/
}
