package vchat.faceme.tasks;

import com.kevin.core.utils.LogUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import vchat.common.lanunchstarter.Task;

/**
 * RxJava 2 hands errors that no subscriber can take (after dispose) to this handler, which logs
 * them instead of letting them end the process.
 */
public class RxjavaOnErrorTask extends Task {

    @Override
    public boolean runOnMainThread() {
        return true;
    }

    @Override
    public void run() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtil.e("rxjava", "undeliverable error", throwable);
            }
        });
    }
}
