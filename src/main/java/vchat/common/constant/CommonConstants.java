package vchat.common.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Drafts of unsent chat input, by conversation target id, kept while the app runs.
 */
public class CommonConstants {
    public static final Map<String, String> DRAFT_MAP = new HashMap<>();
}
