package vchat.common.event;

/**
 * An emoji picked in the panel, to be appended to the text being typed.
 */
public class AddEmojiEvent {

    private final CharSequence emoji;

    public AddEmojiEvent(CharSequence emoji) {
        this.emoji = emoji;
    }

    public CharSequence getEmoji() {
        return emoji;
    }
}
