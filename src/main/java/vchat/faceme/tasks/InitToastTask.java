package vchat.faceme.tasks;

import android.view.Gravity;

import com.blankj.utilcode.util.ToastUtils;

import java.util.Collections;
import java.util.List;

import vchat.common.lanunchstarter.Task;

/**
 * utilcode's toasts show in the middle of the screen, as the app's own toasts (ToastUtil) do.
 */
public class InitToastTask extends Task {

    @Override
    public List<Class<? extends Task>> dependsOn() {
        return Collections.singletonList(MmkvTask.class);
    }

    @Override
    public boolean runOnMainThread() {
        return true;
    }

    @Override
    public void run() {
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
    }
}
