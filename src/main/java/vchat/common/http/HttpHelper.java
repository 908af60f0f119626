/*
 * Reads the current user's token from UserManager and returns an empty string when there is no
 * user info or the token is null.
 */
package vchat.common.http;

import vchat.common.manager.UserManager;

public class HttpHelper {

    /**
     * 获取该用户的token
     */
    public static String getToken() {
        String token = null;
        if (UserManager.getInstance().getUserInfo() != null) {
            token = UserManager.getInstance().getUserInfo().token;
        }
        return token == null ? "" : token;
    }

}
