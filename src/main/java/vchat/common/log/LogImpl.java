/*
 * Buffers log events in memory and, when asked, turns each event into a JSON record and appends it
 * as one line to a file, off the main thread. saveAllEvents hands the shared buffer to saveEvents.
 * saveEvents maps each event through buildLogJson and writeToFile on the I/O scheduler. Back on
 * the main thread it clears the buffer and calls the ISave callback once every event is written.
 * While enabled is false, no events are written and the callback is not called.
 */
package vchat.common.log;

import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vchat.common.log.bean.IInfo;
import vchat.common.log.bean.LogContent;
import vchat.common.log.bean.LogEvent;
import vchat.common.log.bean.LogInfo;
import vchat.common.log.upload.IUpload;
import vchat.common.log.upload.LogUpload;

public class LogImpl implements ILog, IUpload {
    /**
     * Shared buffer of pending events; it is emptied only in onCompleted, after all of them have
     * been written.
     */
    Vector<LogEvent> events;
    String           filePath = "";
    LogDelegate      delegate;

    public LogImpl() {
        events = new Vector<>();
        // Registers this object with the shared LogUpload twice: once as a LogImpl and once as an
        // IUpload.
        LogUpload.getInstance().register(this);
        LogUpload.getInstance().registerUpload(this);

    }

    /**
     * A new SimpleDateFormat is made on each call because that class is not thread-safe, and this
     * runs on the I/O thread.
     */
    public static String currentTimestamp() {
        Date dt = new Date();
        SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdft.format(dt);
    }

    /**
     * Gate checked first in saveEvents; while it is false, saveEvents returns at once, without
     * writing or calling back.
     */
    boolean enabled = false;

    public String getFilePath() {
        return filePath;
    }

    /**
     * Opens in append mode, so each call adds to the file instead of replacing it; an error is
     * thrown on as a RuntimeException, so saveEvents ends in onError and keeps its buffer.
     */
    public void writeToFile(String content) {
        File file = new File(filePath);
        try {
            FileOutputStream out = new FileOutputStream(file, true);
            try {
                // getBytes uses the platform default charset, which matches the default that
                // readLogFile's InputStreamReader decodes with.
                out.write(content.getBytes());
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one record: the event becomes the value and the current time the message. Builder
     * info is read only when the delegate, its builder and the builder's info are all non-null.
     */
    private String buildLogJson(LogEvent event) {
        LogContent content = new LogContent();
        LogInfo info = new LogInfo();
        info.setStatus("正常");
        info.setMessage(currentTimestamp());
        info.setValue(event);

        content.setInfo(info);
        if (delegate != null && delegate.builder != null) {
            IInfo baseInfo = delegate.builder.info;
            if (baseInfo != null) {
                content.setAppInfo(baseInfo.getAppInfo());
                content.setDeviceInfo(delegate.builder.info.getDeviceInfo());
                content.setUserInfo(delegate.builder.info.getUserInfo());
            }
        }

        String json = GsonUtil.toJson(content);
        LogUtil.log(("log content:" + json));

        return json;
    }


    public void saveEvents(Vector<LogEvent> events, ISave callback) {
        if (!enabled)
            return;

        // A null or empty buffer still completes the callback, synchronously, so a caller waiting
        // on onSaved goes on. An example is LogDisplayActivity loading the file.
        if (events == null || events.size() <= 0) {
            if (callback != null) {
                callback.onSaved();
            }
            return;
        }
        // For three buffered events, map runs three times in order, so three lines are appended,
        // then onNext fires three times and onCompleted once.
        Observable.from(events).map(new Func1<LogEvent, String>() {
            @Override
            public String call(LogEvent event) {
                String json = buildLogJson(event);
                /**
                 * write to file
                 */
                String line = json + "\r\n";
                writeToFile(line);
                return json;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                LogUtil.log("save event complete");
                // Clears the instance buffer rather than the events argument; the two are the same
                // object when the call comes from saveAllEvents.
                LogImpl.this.events.clear();
                if (callback != null) {
                    callback.onSaved();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The callback is not called here, so anything chained on onSaved does not run
                // after a failed write.
                LogUtil.log("save event error");

            }

            @Override
            public void onNext(String json) {
                LogUtil.log(("saved event:" + json));
            }
        });
    }

    public void saveAllEvents(ISave callback) {
        saveEvents(events, callback);
    }
}
