/*
 * Holds no fields; a null argument makes the constructor throw NullPointerException when it builds
 * the HashSet.
 */
package vchat.common.event;

import java.util.Collection;
import java.util.HashSet;

public final class StickerHistoryChangeEvent {

    public StickerHistoryChangeEvent(Collection<String> streamIds) {
        super();
        // the copy is not kept
        new HashSet<>(streamIds);
    }
}
