/*
 * Tracks video files made for recording under the external cache directory. createVideoFile builds
 * a new time-stamped .mp4 path and makes it the only pending entry. takePendingFile hands out an
 * entry and removes it. deletePendingFiles removes the remaining files on a new thread. All list
 * access shares the presenter's monitor.
 */
package vchat.faceme.message.presenter;

import com.brinotia.deercommon.basemvp.BasePresenter;
import com.brinotia.deercommon.basemvp.IBaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomePresenterImpl extends BasePresenter<IBaseView> implements IHomePresenter {

    /**
     * Guarded by this presenter's monitor, through the synchronized methods and the block in
     * deletePendingFiles.
     */
    private List<String> pendingFiles = new ArrayList<>();

    public synchronized String createVideoFile() {
        // Clearing first means at most one path is pending after each call. An earlier untaken
        // path is dropped from the list, not deleted from disk.
        pendingFiles.clear();
        StringBuilder sb = new StringBuilder();
        sb.append(getContext2().getExternalCacheDir()).append("/video/");
        File accFile = new File(sb.toString());
        if (!accFile.exists()) {
            accFile.mkdirs();
        }
        // Example: a cache dir of /c gives /c/video/<current millis>.mp4. mkdirs only creates the
        // folder when it is missing.
        sb.append(System.currentTimeMillis()).append(".mp4");
        String videoPath = sb.toString();
        pendingFiles.add(videoPath);
        return videoPath;
    }

    public synchronized String takePendingFile(int position) {
        if (pendingFiles != null && pendingFiles.size() > 0) {
            // position must be non-negative. An index at or past the size returns an empty string
            // instead of throwing.
            if (pendingFiles.size() > position) {
                return pendingFiles.remove(position);
            }
        }
        return "";
    }

    public void deletePendingFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the same monitor as the synchronized methods makes a concurrent create
                // or take wait until every pending file is deleted and the list is cleared.
                synchronized (HomePresenterImpl.this) {
                    for (String path : pendingFiles) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    pendingFiles.clear();
                }
            }
        }).start();
    }

    public synchronized boolean isPendingFilesEmpty() {
        return pendingFiles.isEmpty();
    }
}
