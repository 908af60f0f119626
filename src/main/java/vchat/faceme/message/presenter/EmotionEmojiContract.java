package vchat.faceme.message.presenter;

import vchat.common.mvp.ForegroundPresenter;
import java.util.List;
import vchat.common.mvp.ForegroundView;

public interface EmotionEmojiContract {

    /**
     * Base for emoji panel presenters; loadEmojis fills the view through showEmojis.
     */
    abstract class Presenter extends ForegroundPresenter<View> {

        public abstract void loadEmojis();

    }

    /**
     * Receives emoji items to display and whether emoji input is currently allowed.
     */
    interface View extends ForegroundView {

        void showEmojis(List<Item> items);

        void setEmojiEnabled(boolean enable);

    }
}
