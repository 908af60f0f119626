/*
 * Application entry point that bootstraps the app at cold start. For the "gp" channel, it first
 * lets Play Core disable a build that lacks required splits. It then runs the base setup and, only
 * in the process whose type is 0, queues startup tasks on a TaskDispatcher and awaits them. After
 * that, it hands a second batch to a DelayInitDispatcher. LaunchTimer records the span from
 * queueing the tasks to starting the delayed batch.
 */
package vchat.faceme.application;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.android.play.core.missingsplits.MissingSplitsManager;
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;
import com.kevin.core.app.CoreApplication;
import com.kevin.core.rxtools.RxTools;

import vchat.common.aspectj.DebugLog;
import vchat.common.lanunchstarter.DelayInitDispatcher;
import vchat.common.lanunchstarter.TaskDispatcher;
import vchat.common.util.ChannelUtil;
import vchat.common.util.LaunchTimer;
import vchat.faceme.runtime.FaceMeRunTime;
import vchat.faceme.tasks.ClosePdDialogTask;
import vchat.faceme.tasks.CrashHandlerTask;
import vchat.faceme.tasks.FaceImageTask;
import vchat.faceme.tasks.FcmManagerTask;
import vchat.faceme.tasks.InitARouterTask;
import vchat.faceme.tasks.InitAppFlyer;
import vchat.faceme.tasks.InitDownloadTask;
import vchat.faceme.tasks.InitStethoTask;
import vchat.faceme.tasks.InitToastTask;
import vchat.faceme.tasks.MmkvTask;
import vchat.faceme.tasks.OpenAdTask;
import vchat.faceme.tasks.RegisterLifeCycleTask;
import vchat.faceme.tasks.RestClientTask;
import vchat.faceme.tasks.RxjavaOnErrorTask;
import vchat.faceme.tasks.SVGAParserTask;
import vchat.faceme.tasks.VmPolicyTask;
import vchat.faceme.tasks.delayinittask.FacebookSdkTask;
import vchat.faceme.tasks.delayinittask.InitMonitorTask;
import vchat.faceme.tasks.delayinittask.initRongyunTask;
import vchat.faceme.tasks.delayinittask.initUmengTask;
import vchat.faceme.tasks.iniAnpiTask;

@DebugLog
public class MyApplication extends CoreApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex is installed right after the base context is attached, before onCreate runs any
        // code from the secondary dex files.
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        String channel = ChannelUtil.getChannel();
        // The literal-first null check means any channel other than "gp", including none, skips
        // the split check.
        if (channel != null && channel.equals("gp")) {
            MissingSplitsManager splits = MissingSplitsManagerFactory.create(this);
            // When the app is disabled, onCreate returns before super.onCreate, so no setup at all
            // runs.
            if (splits.disableAppIfMissingRequiredSplits()) {
                return;
            }
        }
        super.onCreate();
        // Both branches return, so process type 1 and any other non-zero type get only the base
        // setup. Type 0 alone runs the task pipeline.
        if (FaceMeRunTime.getProcessType() == 1) {
            return;
        } else if (FaceMeRunTime.getProcessType() != 0) {
            return;
        }

        LaunchTimer.startRecord();
        // The dispatcher is initialized with this context before an instance is created and tasks
        // are queued.
        TaskDispatcher.init(this);
        TaskDispatcher dispatcher = TaskDispatcher.createInstance();

        //冷启动初始化
        dispatcher.addTask(new InitARouterTask());//初始化arouter
        dispatcher.addTask(new RestClientTask());//网络初始化
        dispatcher.addTask(new VmPolicyTask());
        dispatcher.addTask(new CrashHandlerTask());//初始化异常收集器
        dispatcher.addTask(new MmkvTask());  //初始化本地存储
        dispatcher.addTask(new FaceImageTask());
        dispatcher.addTask(new ClosePdDialogTask());
        dispatcher.addTask(new RxjavaOnErrorTask()); //rxjav2 onerror
        dispatcher.addTask(new iniAnpiTask());
        dispatcher.addTask(new RegisterLifeCycleTask());
        dispatcher.addTask(new InitAppFlyer()); // 初始化appflyer
        dispatcher.addTask(new InitToastTask());
        dispatcher.addTask(new InitDownloadTask());
        dispatcher.addTask(new InitStethoTask());
        dispatcher.addTask(new SVGAParserTask());
        dispatcher.addTask(new FcmManagerTask());
        dispatcher.addTask(new FacebookSdkTask());
        // start launches the queued tasks, and await follows it, so the delayed batch below is
        // queued only once await returns.
        dispatcher.start();
        dispatcher.await();
        // These tasks go to a separate dispatcher that is started without an await.
        DelayInitDispatcher delayInitDispatcher = new DelayInitDispatcher();
        delayInitDispatcher.addTask(new InitMonitorTask());
        delayInitDispatcher.addTask(new initRongyunTask());
        delayInitDispatcher.addTask(new initUmengTask());
        delayInitDispatcher.addTask(new OpenAdTask());
        delayInitDispatcher.start();

        LaunchTimer.endRecord("初始化完成>>>>>>");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Scheduler shutdown happens after the base teardown.
        RxTools.shutdownSchedulers();
    }


}
