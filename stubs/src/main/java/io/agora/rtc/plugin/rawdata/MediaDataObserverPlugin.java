// Stand-in for Agora's raw-data plugin io.agora.rtc.plugin.rawdata.MediaDataObserverPlugin: keeps
// the remote users whose frames would be decoded. No frames arrive, so no remote bitmap is
// captured.
package io.agora.rtc.plugin.rawdata;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

public class MediaDataObserverPlugin {

    public interface RemoteCaptureCallback {
        void getRemoteBitmap(Bitmap bitmap);
    }

    private final Set<Integer> decodeUids = new HashSet<>();

    public synchronized void addDecodeBuffer(int uid) {
        decodeUids.add(uid);
    }

    public synchronized void removeDecodeBuffer(int uid) {
        decodeUids.remove(uid);
    }

    public synchronized void removeAllBuffer() {
        decodeUids.clear();
    }
}
