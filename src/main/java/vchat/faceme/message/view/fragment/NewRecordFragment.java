/*
 * Adds a horizontal effect gallery to the chat camera and changes where finished media goes when
 * the only_record argument is set. Without it, media is sent to the chat exactly as in
 * RecordFragment. With it, the file is uploaded behind a loader, and on a non-empty address the
 * activity finishes with a result that carries the uploaded address, the local path, the media
 * type and the thumbnail. A failed upload dismisses the loader and shows a toast; the activity
 * stays open. Effect lists reach the gallery through showEffect.
 */
package vchat.faceme.message.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.ui.KlLoader;

import java.io.File;

import vchat.common.im.bean.MessageMediaContent;
import vchat.common.manager.UploadManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.bean.EffectInfo;
import vchat.faceme.message.contract.NewRecordContract;
import vchat.faceme.message.view.adapter.EffectGalleryAdapter;

/**
 * The camera with an effect gallery. Opened only to record (from a web page), it uploads what was
 * taken and hands the caller its address instead of sending it to a chat.
 */
public class NewRecordFragment extends RecordFragment implements NewRecordContract.View {
    /**
     * When true, media is uploaded and returned to the caller instead of sent.
     */
    static final String KEY_ONLY_RECORD = "only_record";

    private EffectGalleryAdapter effectAdapter;

    public static NewRecordFragment newInstance(String conversationUserName, int from, boolean firstStart, boolean onlyRecord) {
        NewRecordFragment fragment = new NewRecordFragment();
        // The base keys are filled first, so this fragment reads the same user name, from and
        // first-start values as RecordFragment.
        Bundle args = arguments(conversationUserName, from, firstStart);
        args.putBoolean(KEY_ONLY_RECORD, onlyRecord);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView gallery = view.findViewById(R.id.record_effects);
        gallery.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The anonymous subclass sets the row layout in its initializer, which runs after the
        // adapter's own constructor.
        effectAdapter = new EffectGalleryAdapter() {
            {
                mLayoutResId = R.layout.item_effect_gallery;
            }
        };
        gallery.setAdapter(effectAdapter);
    }

    @Override
    public void showEffect(EffectInfo effectInfo) {
        // The gallery's list is replaced by the new effects.
        effectAdapter.setNewData(effectInfo.getEffects());
    }

    /**
     * The recorder runs no background work through a presenter, so there is no progress to show.
     */
    @Override
    public void beginExec(ExecPresenter.Exec<?> exec) {
    }

    /**
     * Kept empty for the same reason as beginExec.
     */
    @Override
    public void endExec(ExecPresenter.Exec<?> exec) {
    }

    @Override
    protected void onMediaReady(MessageMediaContent content) {
        // The flag defaults to false, so a fragment made without it sends media to the chat.
        if (!requireArguments().getBoolean(KEY_ONLY_RECORD, false)) {
            super.onMediaReady(content);
            return;
        }
        Activity activity = requireActivity();
        // The loader is shown before the upload and dismissed in both outcomes below.
        KlLoader.showLoader(activity);
        RxTools2Kt.subscribe(new IExec<String>() {
            @Override
            public String execute() throws Exception {
                return UploadManager.INSTANCE.uploadFile(new File(content.getMediaPath()));
            }

            @Override
            public void onSuccess(String url) {
                KlLoader.dismissLoader();
                // A closing activity or an empty address ends here with no result set; the loader
                // is already gone.
                if (activity.isFinishing() || TextUtils.isEmpty(url)) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("file_path", url);
                // Photos from RecordFragment carry an empty thumbnail, so file_video_thumb is
                // empty for them.
                intent.putExtra("local_file_path", content.getMediaPath());
                intent.putExtra("file_type", content.getMediaType());
                intent.putExtra("file_video_thumb", content.getThumbnail());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            @Override
            public void onError(@NonNull LocaleException e) {
                KlLoader.dismissLoader();
                // The message is the app's own upload text, not the error's.
                CommonToast.show(getString(R.string.upload_failed));
            }
        });
    }
}
