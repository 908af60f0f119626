package vchat.faceme.message.presenter;

import vchat.common.mvp.ForegroundPresenter;

/**
 * Base for emoji panel presenters; loadEmojis fills the view through showEmojis.
 */
public abstract class EmotionEmojiContract$Presenter extends ForegroundPresenter<EmotionEmojiContract$View> {

    public abstract void loadEmojis();

}
