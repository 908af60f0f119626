/*
 * Previews an animated album built from the picked photo paths and exports it through the
 * presenter. onCreate builds one PicAlbumMakeProcesser from the slide's source folder, that
 * folder's first .json file and the paths, then starts the preview. The activity pauses, resumes
 * and releases that same processer with its lifecycle, and the presenter uses it for the export.
 * The making flag, which the presenter can read through isMaking, stops a second export from
 * starting until onSaved or onSaveFailed clears it.
 */
package vchat.contacts.slide.maker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.CommonToast;
import vchat.contacts.R;
import vchat.contacts.slide.DataKt;
import vchat.contacts.slide.Slide;
import vchat.contacts.slide.maker.util.PicAlbumMakeProcesser;

/**
 * Plays the picked photos as the slide's animated album and exports it as an mp4 with a
 * watermark and the slide's music.
 */
public class PicAlbumMakerActivity extends ForegroundActivity<PicAlbumMakerPresenter> implements PicAlbumMakerContract.View {

    private Slide slide;
    private PicAlbumMakeProcesser processer;
    /**
     * True from a save click until the presenter reports success or failure.
     */
    private boolean making = false;
    private TextView progressView;

    public static void start(Context context, Slide slide) {
        Intent intent = new Intent(context, PicAlbumMakerActivity.class);
        intent.putExtra("data", slide);
        context.startActivity(intent);
    }

    @Override
    protected PicAlbumMakerPresenter createPresenter() {
        return new PicAlbumMakerPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_album_maker_activity);
        // start stores the slide under "data", and it must be there because getSourceDir is called
        // on it a few lines below.
        slide = getIntent().getParcelableExtra("data");
        progressView = findViewById(R.id.progress);

        List<String> clips = new ArrayList<>();
        // Null entries are skipped and a null array gives an empty clip list, so the processer
        // only ever gets non-null paths.
        String[] paths = DataKt.getPathsLiveData().getValue();
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    clips.add(path);
                }
            }
        }
        File sourceDir = slide.getSourceDir();
        File[] jsons = sourceDir.listFiles((dir, name) -> name.endsWith(".json"));
        // Only the first .json that listFiles finds is used; if there is none, or the folder can't
        // be listed, jsonPath is null.
        String jsonPath = jsons != null && jsons.length > 0 ? jsons[0].getAbsolutePath() : null;
        processer = new PicAlbumMakeProcesser(sourceDir.getAbsolutePath() + "/", jsonPath, clips);
        presenter.startPreview(processer, findViewById(R.id.video_view));

        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.save).setOnClickListener(v -> {
            if (!making) {
                making = true;
                // Shows 0 percent at once, before the first progress callback arrives.
                progressView.setText(getString(R.string.contacts_album_making, 0));
                presenter.exportVideo(this, slide, processer);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        processer.resume();
        presenter.resumePendingShare();
    }

    @Override
    protected void onPause() {
        super.onPause();
        processer.pause();
    }

    @Override
    protected void onDestroy() {
        // The processer is released before super.onDestroy, while the activity's views still
        // exist.
        processer.release();
        super.onDestroy();
    }

    @Override
    public void onSaveFailed() {
        making = false;
        progressView.setText("");
        CommonToast.show(getString(R.string.contacts_album_save_failed));
    }

    @Override
    public void setProgress(float progress) {
        // The percent is truncated, not rounded, so 57.9 shows as 57.
        progressView.setText(getString(R.string.contacts_album_making, (int) progress));
    }

    @Override
    public boolean isMaking() {
        return making;
    }

    @Override
    public void onSaved(String path) {
        making = false;
        progressView.setText(getString(R.string.contacts_album_saved));
        // Only a successful save resumes the preview here; onSaveFailed just resets the flag and
        // the text.
        processer.resume();
    }
}
