/*
 * Drives a chat message list in which each message goes, by the class of its content, to one of
 * several item providers. The adapter builds the providers with itself as their data source, so
 * through IDataGet they read the chat partner or group, the chat type and the filter text from its
 * fields. Provider callbacks such as resend, card, member and call clicks are passed on to an
 * IMessageHandler. Page start and end hooks set loadFinished and report that a refresh is done.
 * Owners call releaseProviders to run release on the providers it keeps.
 */
package vchat.faceme.message.view.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.model.MessageContent;

import java.util.List;

import vchat.common.greendao.im.ImAutoVoiceBean;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImGroupNtfMessageBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImMatchLikeBean;
import vchat.common.greendao.im.ImRecallNtfMessageBean;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImTipBean;
import vchat.common.greendao.im.ImVerificationNtfMessage;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.faceme.message.provider.CacelItemProvider;
import vchat.faceme.message.provider.CallItemProvider;
import vchat.faceme.message.provider.GifItemProvider;
import vchat.faceme.message.provider.GiftItemProvider;
import vchat.faceme.message.provider.GroupItemProvider;
import vchat.faceme.message.provider.GroupShareItemProvider;
import vchat.faceme.message.provider.ImageItemProvider;
import vchat.faceme.message.provider.StickerPngItemProvider;
import vchat.faceme.message.provider.TextItemProvider;
import vchat.faceme.message.provider.TipItemProvider;
import vchat.faceme.message.provider.UnknownItemProvider;
import vchat.faceme.message.provider.UserLikeItemProvider;
import vchat.faceme.message.provider.VerificationTextItemProvider;
import vchat.faceme.message.provider.VideoItemProvider;
import vchat.faceme.message.provider.VoiceItemProvider;
import vchat.faceme.message.provider.VoiceRemindProvider;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;

public class ConversationAdapter extends MultipleItemRvAdapter<DisplayMessage , BaseViewHolder>
        implements BaseMessageItemProvider.IDataGet {
    /**
     * Set true by onPageStart or through setLoadFinished, and read through isLoadFinished.
     */
    boolean loadFinished = false;

    /**
     * Handed to providers by getDeleteMessageId; it stays empty until setFilterText is called.
     */
    String filterText = "";
    /**
     * Only one of currentUser and groupInfo is set from the target, depending on its class; a
     * target of any other class leaves both null.
     */
    private UserBase currentUser;
    private GroupChatInfo<?> groupInfo;

    /**
     * Stored and returned for callers; nothing else in this class reads it.
     */
    private int sceneType;

    /**
     * May be null, and then every callback passed on below is dropped.
     */
    IMessageHandler messageHandler;
     int conversationType;

    CacelItemProvider cancelProvider;
    CallItemProvider callProvider;
    VoiceItemProvider voiceProvider;
    ImageItemProvider imageProvider;
    VideoItemProvider videoProvider;
    TextItemProvider textProvider;
    TipItemProvider tipProvider;
    GifItemProvider gifProvider;
    StickerPngItemProvider stickerProvider;
    private GroupShareItemProvider groupShareProvider;
    GroupItemProvider groupProvider;
    GiftItemProvider giftProvider;
    VerificationTextItemProvider verificationProvider;
    private VoiceRemindProvider voiceRemindProvider;
    UserLikeItemProvider userLikeProvider;

    public ConversationAdapter(@Nullable List<DisplayMessage> data, Object target, int conversationType, IMessageHandler messageHandler) {
        super(data);
        if (target instanceof UserBase) {
            currentUser = (UserBase) target;
        } else if (target instanceof GroupChatInfo) {
            groupInfo = (GroupChatInfo) target;
        }
        this.messageHandler = messageHandler;
        this.conversationType = conversationType;
        LogUtil.log("conversation mType:" + conversationType);
        cancelProvider = new CacelItemProvider(this);
        callProvider = new CallItemProvider(this);
        voiceProvider = new VoiceItemProvider(this);
        imageProvider = new ImageItemProvider(this);
        videoProvider = new VideoItemProvider(this);
        textProvider = new TextItemProvider(this);
        tipProvider = new TipItemProvider(this);
        gifProvider = new GifItemProvider(this);
        stickerProvider = new StickerPngItemProvider(this);
        groupShareProvider = new GroupShareItemProvider(this);
        groupProvider = new GroupItemProvider(this);
        giftProvider = new GiftItemProvider(this);
        verificationProvider = new VerificationTextItemProvider(this);
        voiceRemindProvider = new VoiceRemindProvider(this);
        userLikeProvider = new UserLikeItemProvider(this);
        // The provider fields must be filled before this call, because registerItemProvider, which
        // the library runs during initialization, registers them and would otherwise register
        // nulls.
        finishInitialize();
    }

    /**
     * Replaces only the field that matches the new target's class; the other keeps its old value,
     * so moving from a user chat to a group chat leaves currentUser set. The chat type always
     * changes.
     */
    public void setChatTarget(Object target, int chatType) {
        if (target instanceof UserBase) {
            currentUser = (UserBase) target;
        } else if (target instanceof GroupChatInfo) {
            groupInfo = (GroupChatInfo) target;
        }
        conversationType = chatType;
    }

    /**
     * Maps the content class to the view-type number that picks a provider, so each number must
     * match the type a registered provider declares. Checks run in order, so ImAutoVoiceBean is
     * tested before ImVoiceBean and wins if a content is both. Content of any other class, or null
     * content, falls through to 8.
     */
    @Override
    protected int getViewType(DisplayMessage message) {
        MessageContent content = message.getContent();
        if (content instanceof ImCallMessageBean) {
            return 0;
        } else if (content instanceof ImAutoVoiceBean) {
            return 5;
        } else if (content instanceof ImVoiceBean) {
            return 1;
        } else if (content instanceof ImImageBean) {
            //图片
            return 2;
        } else if (content instanceof ImVideoBean) {
            //视频
            return 4;
        } else if (content instanceof ImTextBean) {
            //标准
            return 63;
        } else if (content instanceof ImGroupNtfMessageBean) {
            return 31;
        } else if (content instanceof ImRecallNtfMessageBean) {
            //撤回
            return 15;
        } else if (content instanceof ImTipBean) {
            return 127;
        } else if (content instanceof ImGifBean) {
            return 128;
        } else if (content instanceof ImStickerPngBean) {
            //贴纸
            return 129;
        } else if (content instanceof ImCardInfoBean) {
            //名片消息
            return 130;
        } else if (content instanceof ImGiftBean) {
            //礼物消息
            return 131;
        } else if (content instanceof ImVerificationNtfMessage) {
            //认证消息
            return 132;
        } else if (content instanceof ImMatchLikeBean) {
            return 133;
        }
        return 8;
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    @Override
    public void onPageEnd() {
        // Signals the end of a page load to the host so it can stop its refresh state.
        if (messageHandler != null) {
            messageHandler.onRefreshDone();
        }
    }

    @Override
    public GroupChatInfo<?> getGroupChatInfo() {
        return groupInfo;
    }

    @Override
    public void onPageStart() {
        // Marks loading as finished when the library reports the start of the page.
        loadFinished = true;
    }

    @Override
    public int getChatType() {
        return conversationType;
    }

    @Override
    public UserBase getCurrentUser() {
        return currentUser;
    }

    @Override
    public String getDeleteMessageId() {
        // Under this method's name, providers receive the filter text set by setFilterText.
        return filterText;
    }


    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(callProvider);
        mProviderDelegate.registerProvider(voiceProvider);
        mProviderDelegate.registerProvider(imageProvider);
        mProviderDelegate.registerProvider(videoProvider);
        mProviderDelegate.registerProvider(cancelProvider);
        mProviderDelegate.registerProvider(textProvider);
        // This provider is created inline and kept in no field, so releaseProviders cannot reach
        // it.
        mProviderDelegate.registerProvider(new UnknownItemProvider(this));
        mProviderDelegate.registerProvider(groupProvider);
        mProviderDelegate.registerProvider(tipProvider);
        mProviderDelegate.registerProvider(gifProvider);
        mProviderDelegate.registerProvider(stickerProvider);
        mProviderDelegate.registerProvider(groupShareProvider);
        mProviderDelegate.registerProvider(giftProvider);
        mProviderDelegate.registerProvider(verificationProvider);
        mProviderDelegate.registerProvider(voiceRemindProvider);
        mProviderDelegate.registerProvider(userLikeProvider);
    }

    /**
     * Calls release on eleven of the stored providers; the cancel, call, group and voice-remind
     * providers are not released here.
     */
    public void releaseProviders() {
        if (imageProvider != null) {
            imageProvider.release();
        }
        if (textProvider != null) {
            textProvider.release();
        }
        if (videoProvider != null) {
            videoProvider.release();
        }
        if (voiceProvider != null) {
            voiceProvider.release();
        }
        if (tipProvider != null) {
            tipProvider.release();
        }
        if (gifProvider != null) {
            gifProvider.release();
        }
        if (stickerProvider != null) {
            stickerProvider.release();
        }
        if (groupShareProvider != null) {
            groupShareProvider.release();
        }
        if (giftProvider != null) {
            giftProvider.release();
        }
        if (verificationProvider != null) {
            verificationProvider.release();
        }
        if (userLikeProvider != null) {
            userLikeProvider.release();
        }
    }

    public int getSceneType() {
        return sceneType;
    }


    @Override
    public void onMessageResend(DisplayMessage messageBean) {
        // A resend request from a row reaches the host as a general message action.
        if (messageHandler != null) {
            messageHandler.onMessageAction(messageBean);
        }
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    @Override
    public void onCardInfo(ImCardInfoBean imCardInfoBean) {
        if (messageHandler != null) {
            messageHandler.onCardInfoClick(imCardInfoBean);
        }
    }

    @Override
    public void onGroupMember(GroupChatMember chatMember) {
        if (messageHandler != null) {
            messageHandler.onGroupMemberClick(chatMember);
        }
    }

    @Override
    public void onCallUser(UserBase user, ImCallMessageBean.CallType ntfType) {
        if (messageHandler != null) {
            messageHandler.onCallClick(user, ntfType);
        }
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    /**
     * Implemented by the screen that hosts the list, to receive actions raised inside message rows
     * and the end-of-refresh signal.
     */
    public interface IMessageHandler {
        void onMessageAction(DisplayMessage messageBean);

        void onCallClick(UserBase user, ImCallMessageBean.CallType ntfType);

        void onGroupMemberClick(GroupChatMember chatMember);

        void onCardInfoClick(ImCardInfoBean bean);

        void onRefreshDone();
    }
}
