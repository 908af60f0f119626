package vchat.faceme.tasks;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

import vchat.common.lanunchstarter.Task;

/**
 * Loads the route table and the interceptors, before anything navigates or asks for a provider.
 */
public class InitARouterTask extends Task {

    @Override
    public boolean runOnMainThread() {
        return true;
    }

    @Override
    public void run() {
        ARouter.init((Application) mContext);
    }
}
