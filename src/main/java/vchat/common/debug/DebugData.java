/*
 * Lazily created process-wide singleton that exposes one shared, untyped, mutable list, which
 * callers fill and read directly through getItems.
 */
package vchat.common.debug;

import java.util.ArrayList;

public class DebugData {
    private static final class HOLDER {
        public static final DebugData INSTANCE = new DebugData();
    }

    public static DebugData getInstance() {
        return HOLDER.INSTANCE;
    }

    ArrayList items = new ArrayList();

    public ArrayList getItems() {
        return items;
    }
}
