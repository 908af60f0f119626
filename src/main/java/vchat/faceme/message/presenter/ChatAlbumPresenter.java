/*
 * Loads the device's images and videos from MediaStore into an album grid and keeps track of which
 * items the user has picked. loadAlbums records whether only videos are wanted and checks the
 * storage permission, asking for it when it is missing. It then builds the adapter and starts
 * loader 1, which queries the external files table, newest first. onLoadFinished turns each row's
 * path into an AlbumBean, and adapter clicks replace selectedAlbums, which sendSelectedAlbums
 * passes to the view. videoOnly must be set before initAdapterAndLoader runs, because both the
 * adapter argument and the query selection read it.
 */
package vchat.faceme.message.presenter;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.blankj.utilcode.util.PermissionUtils;
import com.brinotia.deercommon.basemvp.BasePresenter;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import vchat.common.helper.PermissionHelper;
import vchat.faceme.message.model.AlbumBean;
import vchat.faceme.message.view.activity.ChatAlbumActivity;
import vchat.faceme.message.view.adapter.AlbumAdapter;

public class ChatAlbumPresenter extends BasePresenter<ChatAlbumActivity> implements ChatAlbumContract.Presenter,
        LoaderManager.LoaderCallbacks<Cursor> {

    AlbumAdapter adapter;
    private List<AlbumBean> selectedAlbums = new ArrayList<>();

    boolean videoOnly = false;

    List<AlbumBean> albumBeans = new ArrayList<>();

    /**
     * Any path ending in ".mp4" counts as video. Otherwise the extension is taken with MimeTypeMap
     * and mapped to a mime type, and the path is a video only if that type contains "video". An
     * unknown extension, a null mime type or any exception (such as a null url) gives false.
     */
    private boolean isVideoPath(String url) {
        try {
            if (url.endsWith(".mp4")) {
                return true;
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(url.trim());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                return mimeType.contains("video");
            }
        } catch (Exception e) {
            LogUtil.print("e===" + e.getMessage());
            return false;
        }
        return false;
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Only id 1, the id initAdapterAndLoader passes to initLoader, gets a cursor loader; any
        // other id returns null.
        if (id == 1) {
            return createCursorLoader();
        }
        return null;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // When the loader drops its cursor, the adapter's data is cleared along with it.
        adapter.setData((List<AlbumBean>) null);
    }

    private CursorLoader createCursorLoader() {
        final String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Video.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.TITLE};
        final String selection;
        // In video-only mode the query keeps only video rows; otherwise it selects image rows and
        // video rows from the same files table.
        if (videoOnly) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns
                    .MEDIA_TYPE_VIDEO;
        }
        // The "external" files table holds images and videos together, and the sort order on
        // DATE_ADDED descending puts the newest items first.
        final Uri queryUri = MediaStore.Files.getContentUri("external");
        return new CursorLoader(getContext2(), queryUri, projection, selection, null, MediaStore.Files
                .FileColumns.DATE_ADDED + "  DESC");

    }

    private void initAdapterAndLoader() {
        // The adapter is constructed with 1 in video-only mode and 5 otherwise.
        adapter = new AlbumAdapter(videoOnly ? 1 : 5);
        // The listener receives the adapter's whole current selection, so selectedAlbums is
        // replaced rather than appended to. The view's count then shows the selection's size.
        adapter.setOnItemClickListener(list -> {
            selectedAlbums.clear();
            selectedAlbums.addAll(list);
            view.setCount(list.size());
        });

        view.initGrid(adapter);

        // The cast needs getContext2 to be an AppCompatActivity. initLoader reuses this activity's
        // loader 1 if it already exists, instead of starting a new query.
        LoaderManager.getInstance((AppCompatActivity) getContext2()).initLoader(1, null, this);
    }

    public void sendSelectedAlbums() {
        if (isViewAttached()) {
            view.showAlbum(selectedAlbums);
        }
    }

    public void loadAlbums(boolean videoOnly) {
        this.videoOnly = videoOnly;
        // If the permission is already granted, the album loads at once. Otherwise the storage
        // group is requested and the album loads only on grant; a denial does nothing, so the
        // adapter is never built.
        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            initAdapterAndLoader();
            return;
        }

        PermissionHelper permissionHelper = new PermissionHelper((Activity) getContext2());
        permissionHelper.setPermissionSuccessListener(new PermissionHelper.PermissionSuccessListener() {
            @Override
            public void onPermissionGranted(String s) {
                initAdapterAndLoader();
            }
        });
        permissionHelper.setPermissionFailListener((s, s1, i) -> {

        });
        permissionHelper.requestPermissions(Manifest.permission_group.STORAGE);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (data == null) {
            return;
        }
        albumBeans.clear();
        // Rewinding first matters because the loader can hand back a cursor that was already read
        // to the end, and moveToNext would then yield no rows.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            // Only the file path is read; the Images and Video DATA constants name the same
            // column.
            String path = data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA));
            AlbumBean albumBean = createAlbumBean(path);
            if (albumBean != null) {
                albumBeans.add(albumBean);
            }
        }
        // The adapter gets the presenter's own albumBeans list, which is cleared and refilled on
        // every load.
        adapter.setData(albumBeans);
    }


    private AlbumBean createAlbumBean(String path) {
        // Null, empty and ".gif" paths return null, so GIFs never reach the grid.
        if (path == null || "".equals(path) || path.endsWith(".gif")) {
            return null;
        }
        AlbumBean albumBean = new AlbumBean();
        albumBean.isVideo = isVideoPath(path);
        albumBean.path = path;
        // path and sourcePath start out as the same file path.
        albumBean.sourcePath = path;
        return albumBean;
    }

}
