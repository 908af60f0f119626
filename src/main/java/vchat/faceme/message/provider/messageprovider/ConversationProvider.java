/*
 * Process-wide singleton holding chat screen state: the id of the conversation in view, whether
 * notifications are enabled, whether the app is in the background, and a shared emoji item list.
 * The fields are plain and unsynchronized, and MessageProvider reads the conversation id from
 * here.
 */
package vchat.faceme.message.provider.messageprovider;

import java.util.ArrayList;
import java.util.List;

import vchat.faceme.message.presenter.EmotionEmojiContract;

public class ConversationProvider {
    /**
     * Null until setConversationId runs, so getConversationId returns null before then.
     */
    String currentConversationId = null;
    boolean notifyEnabled = true;
    boolean background = false;
    /**
     * Emoji cells the panel shows before it has read the emoji list.
     */
    List<EmotionEmojiContract.Item> emojiItems = new ArrayList<>();


    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingleTonHoler {
        private static ConversationProvider instance = new ConversationProvider();
    }

    public static ConversationProvider getInstance() {
        return SingleTonHoler.instance;
    }

    public void setConversationId(String currentConversationId) {
        this.currentConversationId = currentConversationId;
    }


    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public boolean isBackground() {
        return background;
    }

    public String getConversationId() {
        return currentConversationId;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    /**
     * Returns the field itself, so callers that change the list change the shared state.
     */
    public List<EmotionEmojiContract.Item> getEmojiItems() {
        return emojiItems;
    }
}
