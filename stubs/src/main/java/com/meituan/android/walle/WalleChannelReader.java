// Stand-in for Walle's com.meituan.android.walle.WalleChannelReader, which reads the channel
// written into a signed APK. No APK is installed here, so there is no channel and callers use
// their default.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
