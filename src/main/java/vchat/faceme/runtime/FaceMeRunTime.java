/*
 * Works out once which process the code runs in and caches the answer in processType. On Android P
 * and later the process name comes from Application.getProcessName; on earlier versions it comes
 * from finding this pid among the running app processes.
 */
package vchat.faceme.runtime;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.kevin.core.app.KlCore;

import java.util.List;

/**
 * Which of the app's processes this one is: 0 for the main process (named after the package),
 * 1 for another process of the app (a "package:name" process), -1 when the name is unknown.
 */
public class FaceMeRunTime {

    /**
     * -2 means not yet computed; the value is never reset, so the first answer holds for the life
     * of the process.
     */
    private static int processType = -2;

    public static int getProcessType() {
        if (processType == -2) {
            Context context = KlCore.getContext();
            String name = processName(context);
            if (name == null) {
                processType = -1;
            } else if (name.equals(context.getPackageName())) {
                processType = 0;
            } else if (name.startsWith(context.getPackageName() + ":")) {
                processType = 1;
            } else {
                processType = -1;
            }
        }
        return processType;
    }

    private static String processName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
