package vchat.faceme.message.presenter;

import java.util.List;

import vchat.common.mvp.ForegroundView;

/**
 * Receives emoji items to display and whether emoji input is currently allowed.
 */
public interface EmotionEmojiContract$View extends ForegroundView {

    void showEmojis(List<EmotionEmojiContract$Item> items);

    void setEmojiEnabled(boolean enable);

}
