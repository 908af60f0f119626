/*
 * Screen that shows saved log records in a vertical list. On creation it asks LogDelegate to write
 * buffered events to the log file. When the save callback fires, it reads that file on an I/O
 * thread, parses each line into a LogContent and hands the list to the adapter on the main thread.
 * The subscriber is kept in a field so onDestroy can unsubscribe and stop a pending result from
 * reaching the adapter. Tapping the back area finishes the activity.
 */
package vchat.common.log.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vchat.common.R;
import vchat.common.log.ISave;
import vchat.common.log.LogDelegate;
import vchat.common.log.bean.LogContent;

public class LogDisplayActivity extends AppCompatActivity {
    RecyclerView       recyclerView;
    LogDisplayAdapter  adapter;
    LinearLayout       backLayout;
    /**
     * Replaced on every loadLogs call; only the latest load is unsubscribed in onDestroy.
     */
    Subscriber<ArrayList<LogContent>> subscriber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_logdisplay);
        recyclerView = (RecyclerView) findViewById(R.id.log_recycleview);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LogDisplayAdapter(this, -1);
        recyclerView.setAdapter(adapter);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loading is chained to the save callback, not called directly, so any buffered events are
        // already in the file when it is read.
        saveAndReloadLogs();
    }

    private void loadLogs() {
        String filePath = LogDelegate.getInstance().getFilePath();
        File file = new File(filePath);
        // onError fires only for exceptions that readLogFile does not catch itself, such as a
        // runtime failure while parsing a line. A missing or unreadable file instead arrives as a
        // normal, possibly empty, list.
        subscriber = new Subscriber<ArrayList<LogContent>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("TestFile", "Failed to load log file", e);
                Toast.makeText(LogDisplayActivity.this, "Failed to load log", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(ArrayList<LogContent> data) {
                adapter.setData(data);
            }
        };
        // The file read runs on the I/O scheduler and its result is delivered on the main thread,
        // where the adapter may be updated.
        Observable.just(file).map(new Func1<File, ArrayList<LogContent>>() {
            @Override
            public ArrayList<LogContent> call(File file) {
                return readLogFile(file);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

    }

    private void saveAndReloadLogs() {
        LogDelegate.getInstance().saveEvents(new ISave() {
            @Override
            public void onSaved() {
                LogUtil.log("save finish");
                // The callback arrives on the main thread through LogImpl's observeOn when events
                // were written, or directly from the caller's thread when the buffer was empty.
                loadLogs();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops a read still in flight, so onNext does not update the adapter of a
        // destroyed activity.
        if (subscriber != null) {
            subscriber.unsubscribe();
        }
    }

    /**
     * Expects one JSON object per line, as LogImpl writes them. If the file cannot be opened or a
     * read fails, it logs the problem and returns whatever was parsed so far, possibly an empty
     * list. try-with-resources closes the stream, which also releases the wrapping readers.
     */
    private ArrayList<LogContent> readLogFile(File file) {
        ArrayList<LogContent> list = new ArrayList<>();
        try (InputStream instream = new FileInputStream(file)) {
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";
            while ((line = buffreader.readLine()) != null) {
                LogContent content = GsonUtil.fromJson(line, LogContent.class);
                list.add(content);
            }
        } catch (FileNotFoundException e) {
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        }
        return list;
    }
}
