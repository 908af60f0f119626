/*
 * Shows one image message full screen inside the media pager. newInstance packs the message and a
 * player bean into the arguments, and setupViews reads them back. setupViews first shows the
 * bean's localPath as a placeholder. If getLocalFile finds a usable file, that file is loaded.
 * Otherwise the content uri is shown and the media url is downloaded while a spinner runs.
 * hasLocalFile gates the save button, which looks up the file again, copies it to the camera
 * folder and asks the media scanner to index the copy. A tap anywhere on the page closes the host
 * activity.
 */
package vchat.mediaplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.FileUtils;
import com.kevin.core.imageloader.FaceImageView;

import java.io.File;

import vchat.common.base.view.BaseFragmentOlder;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.im.MessageFileDownloadManager;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.util.ImageLoaderUtil;
import vchat.common.util.SavePathUtils;
import vchat.common.widget.CommonToast;

/**
 * @desc   图片预览
 */
public class ImageFragment extends BaseFragmentOlder {
    /**
     * Becomes true when a usable local file is found during setup or a download succeeds; the save
     * button does nothing while it is false.
     */
    private boolean hasLocalFile = false;
    private VideoPlayerBean playerBean;
    private FaceImageView thumbView;//填充第一帧
    private FaceImageView imageView;// 图片
    private AppCompatImageView loadingView;//加载loading
    private DisplayMessage message;

    /**
     * Built lazily by showLoading and reused on later calls.
     */
    private RotateAnimation loadingAnimation;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root.
        View view = inflater.inflate(R.layout.layout_video_player_image, null, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        // newInstance fills these arguments. The steps below expect message and playerBean to be
        // set and message content to be an ImImageBean.
        if (getArguments() != null) {
            message = getArguments().getParcelable("message");
            getArguments().getInt("current");
            playerBean = (VideoPlayerBean) getArguments().getSerializable("video_bean");
        }
        thumbView = view.findViewById(R.id.image_thumb);
        imageView = view.findViewById(R.id.image);
        loadingView = view.findViewById(R.id.loading);
        // For image pages, VideoPlayerActivity puts the content uri string here when present,
        // otherwise the local path, so this loads a placeholder.
        ImageLoaderUtil.getInstance().load(playerBean.localPath, thumbView);
        File file = getLocalFile(message);
        ImImageBean imageBean = (ImImageBean) message.getContent();
        if (file != null) {
            hasLocalFile = true;
            ImageLoaderUtil.getInstance().load(file.getAbsolutePath(), imageView);
        } else {
            // The uri path fills the view until the download finishes and onSuccess loads the file
            // over it.
            ImageLoaderUtil.getInstance().load(imageBean.uri.getPath(), imageView);
            if (imageBean.getMediaUrl() != null) {
                loadingView.setVisibility(View.VISIBLE);
                showLoading(loadingView);
                // The destination name comes from the media url with a .jpg suffix.
                String destFileName = SavePathUtils.getImagePath(imageBean.getMediaUrl().toString(), ".jpg");
                MessageFileDownloadManager messageFileDownloadManager = new MessageFileDownloadManager();
                messageFileDownloadManager.download(imageBean.getMediaUrl().toString(), destFileName, new MessageFileDownloadManager.IMessageDownload() {
                    @Override
                    public void onProgress(int progress, int max) {

                    }

                    @Override
                    public void onSuccess(String path) {
                        hasLocalFile = true;
                        // Storing the path on the content bean lets getLocalFile find the
                        // downloaded file when save is tapped later.
                        imageBean.setLocalPath(Uri.parse(path));
                        hideLoading(loadingView);
                        // When the page is not visible, the image is not reloaded, but the path is
                        // still recorded and the spinner is still stopped.
                        if (!isVisible()) {
                            return;
                        }
                        ImageLoaderUtil.getInstance().load(path, imageView);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        hideLoading(loadingView);
                    }
                });
            }
        }

        // The file is looked up again at tap time, so a path that no longer points at a non-empty
        // file saves nothing.
        view.findViewById(R.id.iv_down).setOnClickListener(v -> {
            if (!hasLocalFile) {
                return;
            }
            File f = getLocalFile(message);
            if (f == null) {
                return;
            }
            saveToGallery(f);
        });

        // Any tap on the root closes the screen; context must be the host Activity for this cast.
        view.setOnClickListener(v -> ((Activity) context).finish());
    }

    private void hideLoading(AppCompatImageView loading) {
        loading.setVisibility(View.GONE);
        loading.clearAnimation();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public static ImageFragment newInstance(VideoPlayerBean playerBean, int currentItem, DisplayMessage message) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_bean", playerBean);
        bundle.putInt("current", currentItem);
        bundle.putParcelable("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    public File getLocalFile(DisplayMessage message) {
        ImImageBean imageBean = (ImImageBean) message.getContent();
        if (imageBean.getLocalPath() == null || TextUtils.isEmpty(imageBean.getLocalPath().toString())) {
            return null;
        }
        String localPath = imageBean.getLocalPath().toString();
        if (localPath.startsWith("file://")) {
            localPath = localPath.replace("file://", "");
        }
        File file = new File(localPath);
        if (!file.exists() || file.length() <= 0) {
            return null;
        }
        return file;
    }

    /**
     * Spins the view a full turn around its centre every 1.5 s at constant speed, repeating until
     * hideLoading clears the animation.
     */
    private void showLoading(AppCompatImageView loadingView) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            if (loadingAnimation == null) {
                loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                loadingAnimation.setDuration(1500);
                loadingAnimation.setFillAfter(true);
                loadingAnimation.setInterpolator(new LinearInterpolator());
                loadingAnimation.setRepeatMode(Animation.RESTART);
                loadingAnimation.setRepeatCount(Animation.INFINITE);
            }
            loadingView.startAnimation(loadingAnimation);
        }
    }

    public void saveToGallery(File file) {
        // The copy is named from the current time in milliseconds with a .jpg suffix, so repeated
        // saves do not overwrite each other.
        File desFile = new File(SavePathUtils.cameraPath + System.currentTimeMillis() + ".jpg");
        // If the copy fails, the method stops here with no scan and no toast.
        if (!FileUtils.copy(file, desFile)) {
            return;
        }

        // The scanner broadcast makes the new copy show up in gallery apps; it is sent only while
        // the fragment is attached.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(desFile));
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
        CommonToast.show(context.getString(R.string.image_save_path));
    }
}
