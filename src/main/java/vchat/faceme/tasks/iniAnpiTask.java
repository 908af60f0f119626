package vchat.faceme.tasks;

import com.inno.innosdk.pb.InnoMain;

import vchat.common.lanunchstarter.Task;

/**
 * The anti-fraud SDK: prepares the device token that ParamsUtils sends with every request.
 */
public class iniAnpiTask extends Task {

    @Override
    public void run() {
        InnoMain.loadInfo(mContext);
    }
}
