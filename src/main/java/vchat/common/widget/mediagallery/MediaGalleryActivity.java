/*
 * Full-screen activity that shows a list of media items in a MediaGalleryView, opened at a given
 * index. launch and launchSingle put the list and the start position into the intent under fixed
 * keys. initData reads them back and configures the view with preview mode off. The status bar is
 * set to black.
 */
package vchat.common.widget.mediagallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import vchat.common.R;
import vchat.common.entity.MediaGalleryInfo;
import vchat.common.mvp.ForegroundActivity;

public class MediaGalleryActivity extends ForegroundActivity {
    int startPosition = 0;
    MediaGalleryView galleryView;
    ArrayList<MediaGalleryInfo> mediaList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mediagallery;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.black;
    }

    public static void launch(Context context,
                              ArrayList<MediaGalleryInfo> list,
                              int startPosition) {
        Intent intent = new Intent(context, MediaGalleryActivity.class);
        intent.putParcelableArrayListExtra("media_gallery_info", list);
        intent.putExtra("key_position", startPosition);
        context.startActivity(intent);
    }

    /**
     * Wraps one path as the only item of a new list and opens the gallery at index 0.
     */
    public static void launchSingle(Context context, String path) {
        ArrayList<MediaGalleryInfo> list =
                new ArrayList<>();
        list.add(new MediaGalleryInfo(path, "", 1));
        Intent intent = new Intent(context, MediaGalleryActivity.class);
        intent.putParcelableArrayListExtra("media_gallery_info", list);
        intent.putExtra("key_position", 0);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mediaList =
                getIntent().getParcelableArrayListExtra("media_gallery_info");
        startPosition =
                getIntent().getIntExtra("key_position", 0);
        galleryView = findViewById(R.id.mediagallery);

        // The mode is set first, then the list is handed over together with this activity's
        // fragment manager, and only then is the start page chosen.
        galleryView.setIsPreviewMode(false);
        galleryView.setMediaList(mediaList, getSupportFragmentManager());
        galleryView.setCurrentItem(startPosition);
    }
}
