/*
 * Extra keys for WebActivity; writers and readers must share these constants, since KEY_TITLE's
 * value does not follow its name.
 */
package vchat.common.web.constant;

/**
 * Keys of the bundle that starts WebActivity.
 */
public class WebConstant {
    public static final String KEY_BUNDLE = "key_bundle";
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_defaultwebtitle";
    public static final String KEY_SUPPORT = "key_support";
    public static final String KEY_HEADERS = "key_headers";
}
