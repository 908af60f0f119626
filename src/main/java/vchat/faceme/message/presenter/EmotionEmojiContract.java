/*
 * Contract for the emoji panel: the presenter loads emojis, and the view receives them as a list
 * of Item cells and can be switched on or off.
 */
package vchat.faceme.message.presenter;

import vchat.common.mvp.ForegroundPresenter;
import java.util.List;
import vchat.common.mvp.ForegroundView;

public interface EmotionEmojiContract {

    abstract class Presenter extends ForegroundPresenter<View> {

        public abstract void loadEmojis();

    }

    interface View extends ForegroundView {

        void showEmojis(List<Item> items);

        void setEmojiEnabled(boolean enable);

    }

    /**
     * One cell of the emoji panel: an emoji's text, or an empty placeholder cell.
     */
    class Item {
        /**
         * Item types: an emoji cell carries its text, and a placeholder cell fills an empty slot
         * in the panel.
         */
        public static final int TYPE_EMOJI = 0;
        public static final int TYPE_PLACEHOLDER = 1;

        private final int itemType;
        private final String text;

        public Item(int itemType, String text) {
            this.itemType = itemType;
            this.text = text;
        }

        public int getItemType() {
            return itemType;
        }

        public String getText() {
            return text;
        }
    }
}
