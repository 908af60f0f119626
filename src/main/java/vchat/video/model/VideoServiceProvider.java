package vchat.video.model;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import vchat.common.call.CallManager;
import vchat.common.provider.IVideoServiceProvider;

/**
 * Routed video service: tells the other modules whether a one-to-one call is going on.
 */
@Route(path = "/video/service")
public class VideoServiceProvider implements IVideoServiceProvider {

    @Override
    public void init(Context context) {
    }

    /**
     * True while a call is ringing or connected (CallManager is busy).
     */
    @Override
    public boolean getCallStatus() {
        return CallManager.getInstance().isBusy();
    }
}
