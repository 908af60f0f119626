/*
 * Returns the app's distribution channel, read once through Walle and cached in a static field. An
 * empty result or any failure falls back to "gp".
 */
package vchat.common.util;

import android.text.TextUtils;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;
import com.meituan.android.walle.WalleChannelReader;

public class ChannelUtil {

    public static String channel;

    /**
     * The lazy cache has no locking, so concurrent first calls may each read the channel. A value
     * assigned to the public field beforehand is returned as is.
     */
    public static String getChannel() {
        if (channel != null) {
            return channel;
        }
        channel = readChannel();
        return channel;
    }

    private static String readChannel() {
        try {
            String ch = WalleChannelReader.getChannel(KlCore.getContext());
            if (TextUtils.isEmpty(ch)) {
                ch = "gp";
            }
            LogUtil.log("app_channel", ch);
            return ch;
        } catch (Exception e) {
            return "gp";
        }
    }
}
