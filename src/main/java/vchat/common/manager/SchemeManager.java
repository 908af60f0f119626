/*
 * Singleton that builds, stores and opens app deep links. setPendingScheme() keeps a link until
 * jumpToPending() opens it with an ACTION_VIEW intent and clears it. In between, getPendingType()
 * and hasPendingMainPage() inspect the stored link.
 */
package vchat.common.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kevin.core.utils.LogUtil;

public class SchemeManager {
    private String pendingScheme = null;

    public static SchemeManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the intent's data URI only when the intent has both an action and a scheme;
     * otherwise it returns null.
     */
    public Uri getIntentUri(Intent intent) {
        if (intent == null || intent.getAction() == null || intent.getScheme() == null) {
            return null;
        }
        Uri uri = intent.getData();
        if(uri!= null){
            return uri;
        }
        return null;
    }
    public void clearPendingScheme(){
        pendingScheme = null;
    }

    /**
     * Matches the app prefix anywhere in the string, not only at the start.
     */
    public boolean isAppScheme(String scheme){
         return !TextUtils.isEmpty(scheme) && scheme.contains("demoapp://app.example");
    }

    public void setPendingScheme(String scheme) {
        LogUtil.debug("robin_scheme==",scheme);
        pendingScheme = scheme;
    }

    /**
     * Reads the type query parameter as an integer: ?type=3 gives 3, while a missing, empty or
     * non-numeric value such as type=abc gives 0.
     */
    public int getPendingType() {
        int type = 0;
        if (!TextUtils.isEmpty(pendingScheme)) {
            Uri uri = Uri.parse(pendingScheme);
            String mType = uri.getQueryParameter("type");
            if (!TextUtils.isEmpty(mType)) {
                try {
                    type = Integer.valueOf(mType);
                } catch (NumberFormatException e) {
                    type = 0;
                }
            }
        }
        return type;
    }

    public boolean hasPendingMainPage() {
        return !TextUtils.isEmpty(pendingScheme) && pendingScheme.contains("demoapp://app.example/mainpage");
    }

    /**
     * The pending link is cleared even when it was empty or the jump failed, so it is opened at
     * most once.
     */
    public void jumpToPending(Context context) {
        if (!TextUtils.isEmpty(pendingScheme)) {
            jumpTo(context, pendingScheme);
        }
        pendingScheme = null;
    }

    public void jumpTo(Context context, String scheme) {
        LogUtil.log("alex_scheme","跳转："+scheme);
        // Any exception from building or starting the intent, such as no activity handling the
        // URI, is logged and swallowed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("alex_scheme","跳转失败了");
        }
    }

    public String groupConversationUrl(String targetId) {
        return "demoapp://app.example/groupconversation?targetId=" + targetId;
    }

    public String privateConversationUrl(String targetId) {
        return "demoapp://app.example/privateconversation?targetId=" + targetId;
    }
    public String videoCallUrl() {
        return "demoapp://app.example/videocall";
    }

    /**
     * The holder class defers creating the instance until the first getInstance() call; class
     * initialization makes that creation happen once.
     */
    private static final class Holder {
        public static final SchemeManager INSTANCE = new SchemeManager();
    }

    public String getUriQueryParameter(Uri uri, String key) {
        if (uri != null) {
            return uri.getQueryParameter(key);
        }
        return null;
    }
}
