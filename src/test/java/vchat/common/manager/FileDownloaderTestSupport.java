package vchat.common.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * FileDownloader runs its downloads in a service that the app binds to; under Robolectric a bind
 * answers no binder unless one is given. This gives the library's own service, created in place.
 */
public final class FileDownloaderTestSupport {

    private FileDownloaderTestSupport() {
    }

    public static void bindDownloadService(Application app) throws Exception {
        // the library keeps one main-thread handler for its callbacks from the first test on: give
        // it this test's main looper
        FileDownloadMessageStation station = FileDownloadMessageStation.getImpl();
        Field handler = FileDownloadMessageStation.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Field callback = Handler.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        handler.set(station, new Handler(Looper.getMainLooper(), (Handler.Callback) callback.get(handler.get(station))));

        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
    }
}
