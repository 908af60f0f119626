/*
 * Hands out service implementations by ARouter path. Each getter builds a route, calls
 * navigation() and casts the result to the interface, so the interface type must match what is
 * registered at that path. The factory holds no state of its own, and the lookup runs again on
 * every call. Two getters return IConfigService from different paths. getGroupChatProvider has no
 * path of its own and goes through the relation provider instead.
 */
package vchat.common.provider;

import com.alibaba.android.arouter.launcher.ARouter;

import vchat.common.provider.contacts.IRelationProvider;
import vchat.common.provider.emotion.IEmotionProvider;
import vchat.common.provider.group_chat.IGroupChatProvider;
import vchat.common.provider.message.IMessageProvider;
import vchat.common.provider.message.IMessageQueryProvider;
import vchat.common.provider.message.IMessageSenderProvider;

public class ProviderFactory {

    /**
     * The JVM initializes Holder only when getInstance first reads it, so the single instance is
     * created lazily and once.
     */
    private static class Holder {
        private static final ProviderFactory instance = new ProviderFactory();
    }

    public static ProviderFactory getInstance() {
        return Holder.instance;
    }

    public IConfigService getConfigService() {
        return (IConfigService)ARouter.getInstance().build("/app/configservice").navigation();
    }

    public IConfigService getConfigAppStartService() {
        return (IConfigService)ARouter.getInstance().build("/app/configappstartservice").navigation();
    }

    public IVideoServiceProvider getVideoServiceProvider() {
        return (IVideoServiceProvider)ARouter.getInstance().build("/video/service").navigation();
    }

    public IMessageProvider getMessageProvider() {
        return (IMessageProvider)ARouter.getInstance().build("/message/model/handle").navigation();
    }

    public IMessageSenderProvider getMessageSenderProvider() {
        return (IMessageSenderProvider)ARouter.getInstance().build("/message/model/sender").navigation();
    }

    public IMessageQueryProvider getMessageQueryProvider() {
        return (IMessageQueryProvider)ARouter.getInstance().build("/message/model/query").navigation();
    }

    public IEmotionProvider getEmotionProvider() {
        return (IEmotionProvider)ARouter.getInstance().build("/message/model/sticker").navigation();
    }

    public IRelationProvider getRelationProvider() {
        return (IRelationProvider)ARouter.getInstance().build("/contacts/model/interface").navigation();
    }

    public IGroupChatProvider getGroupChatProvider() {
        // IRelationProvider declares this method @Nullable, so the value returned here can be
        // null.
        return getRelationProvider().getGroupChatProvider();
    }
}
