/*
 * Contract for the sticker and emoji features behind the "/message/model/sticker" route: sending
 * emoji key and text events, recording sticker history and favorites, and counting favorites.
 * StickerNativeItem is the value passed to the history and favorite calls. It has getters only, so
 * an item keeps the values it was built with.
 */
package vchat.common.provider.emotion;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Objects;

public interface IEmotionProvider extends IProvider {

    class StickerNativeItem {
        private int id;
        private String name;
        private int type;
        private int width;
        private int height;
        private String imageUrl;
        private String tag;

        public StickerNativeItem(int id, String name, int type, int width, int height, String imageUrl, String tag) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.width = width;
            this.height = height;
            this.imageUrl = imageUrl;
            // A null tag is stored as "", so getTag never returns null. An item built with tag
            // null therefore equals, and hashes the same as, one built with tag "" and the same
            // other fields.
            if (tag == null) {
                this.tag = "";
            } else {
                this.tag = tag;
            }
        }

        public String getTag() {
            return this.tag;
        }

        public int getWidth() {
            return width;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name, type, width, height, imageUrl, tag);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Classes are compared exactly, so an instance of a subclass never equals a
            // StickerNativeItem. All seven fields take part in the comparison, which matches
            // hashCode.
            if (obj == null || obj.getClass() != StickerNativeItem.class) {
                return false;
            } else {
                StickerNativeItem other = (StickerNativeItem) obj;
                return this.id == other.id
                        && this.type == other.type
                        && this.width == other.width
                        && this.height == other.height
                        && Objects.equals(this.name, other.name)
                        && Objects.equals(this.imageUrl, other.imageUrl)
                        && Objects.equals(this.tag, other.tag);
            }
        }

        public int getType() {
            return type;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    void sendEmojiKeyEvent(int keycode);

    void sendAddEmojiEvent(CharSequence text);

    void addStickerHistory(StickerNativeItem item);

    void addFavorite(StickerNativeItem item);

    long getFavoriteCount();
}
