/*
 * Album picker reached through the "/message/chat/album" route. initContent reads the "only_video"
 * extra, asks ChatAlbumPresenter to load albums, and makes the selected-count view call
 * presenter.sendSelectedAlbums. The public setCount, initGrid and showAlbum are the callbacks that
 * fill the count, the grid and the final selection. In image mode showAlbum builds
 * MessageMediaContent entries on a computation thread, posts them as a SendImagesEvent and closes.
 * In video-only mode it uploads the first item and returns the server path, local path and
 * thumbnail source as the activity result.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.brinotia.deercommon.utils.StatusBarUtil;
import com.kevin.core.http.ui.KlLoader;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.event.SendImagesEvent;
import vchat.common.im.bean.MessageMediaContent;
import vchat.common.im.messagehandle.MsgHandleFunc;
import vchat.common.manager.UploadManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ToastUtils;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;
import vchat.faceme.message.model.AlbumBean;
import vchat.faceme.message.presenter.ChatAlbumContract;
import vchat.faceme.message.presenter.ChatAlbumPresenter;

@Route(path = "/message/chat/album")
public class ChatAlbumActivity extends TitleBaseActivity<ChatAlbumPresenter>
        implements ChatAlbumContract.View {

    @BindView(R2.id.common_num)
    public TextView mTxtView;
    @BindView(R2.id.mRlSelImage)
    public View mNumView;
    @BindView(R2.id.recycler_view)
    public RecyclerView mRecyclerView;
    /**
     * Read from the intent in initContent; decides whether showAlbum takes the upload-one-video
     * path or the post-all-media path.
     */
    boolean onlyVideo = false;

    /**
     * Names the thumbnail after the current time in millis plus ".jpg". Any exception is logged
     * and "" is returned, so one bad video does not stop the loop in sendImages.
     */
    private String createThumbnail(String url) {
        try {
            String temp1 = MsgHandleFunc.getVideoThumbnail(System.currentTimeMillis() + ".jpg", url);
            LogUtil.log("thumbnail=====" + temp1);
            return temp1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return "";
    }

    private void sendImages(List<AlbumBean> albumBeanList) {
        // A null or empty selection does nothing and leaves the screen open.
        if (albumBeanList == null || albumBeanList.size() == 0) {

        } else {
            // Thumbnail extraction runs off the main thread. Posting the event and finishing also
            // happen inside doInBackground, which is why onResult is empty.
            RxTools.executeOnComputation(new RxTools.IRxNewThread() {
                @Override
                public Object doInBackground(Object input) {
                    SendImagesEvent sendImagesEvent = new SendImagesEvent();
                    ArrayList<MessageMediaContent> list = new ArrayList();
                    // One media entry per selected bean, in the list's order.
                    for (AlbumBean albumBean : albumBeanList) {
                        MessageMediaContent messageMediaContent = new MessageMediaContent();
                        // albumBean.isVideo decides the media type, and whether a thumbnail is made from
                        // albumBean.sourcePath. Images get "" as their thumbnail.
                        messageMediaContent.setMediaType(albumBean.isVideo ? MessageMediaContent.MEDIA_TYPE_VEDIO : MessageMediaContent.MEDIA_TYPE_IMAGE);
                        messageMediaContent.setMediaPath(albumBean.path);
                        messageMediaContent.setDuration(albumBean.duration);
                        messageMediaContent.setThumbnail(albumBean.isVideo ? createThumbnail(albumBean.sourcePath) : "");    //创建视频缩略图
                        list.add(messageMediaContent);
                    }
                    sendImagesEvent.setMediaList(list);
                    EventBus.getDefault().post(sendImagesEvent);
                    finish();
                    return null;
                }

                @Override
                public void onResult(Object result) {
                }
            });
        }
    }

    /**
     * Only the first bean is used. A duration above 300000 is rejected before the loader shows:
     * 300001 stops here, 300000 goes on.
     */
    private void sendVideo(List<AlbumBean> albumBeanList) {
        if (albumBeanList == null || albumBeanList.size() == 0) {

        } else {
            AlbumBean albumBean = albumBeanList.get(0);
            if (albumBean.duration > 300000) {
                CommonToast.show(getString(R.string.video_to_large));
                return;
            }
            final String path = albumBean.path;
            // The loader shown here is dismissed in onSuccess or onError; the isFinishing early
            // return skips the dismiss.
            KlLoader.showLoader(this);
            if (albumBean != null) {
                RxTools2Kt.subscribe(new IExec<String>() {
                    @Override
                    public String execute() throws Exception {
                        // Upload failures are caught here: a toast unless cancelled, then null
                        // instead of a rethrow.
                        try {
                            return UploadManager.INSTANCE.uploadFile(new File(path));
                        } catch (Exception e) {
                            LocaleException localeException = new LocaleException(e);
                            if (!localeException.isCancelled()) {
                                ToastUtils.show(localeException.getMessage());
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onSuccess(String serverPath) {
                        // If the screen is already closing, the upload result is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        KlLoader.dismissLoader();
                        // An empty server path dismisses the loader but leaves the screen open
                        // with no result set.
                        if (!TextUtils.isEmpty(serverPath)) {
                            Intent intent = new Intent();
                            // Extras: server path, local path, type 2, and the bean's sourcePath
                            // as the video thumbnail.
                            intent.putExtra("file_path", serverPath);
                            intent.putExtra("local_file_path", path);
                            intent.putExtra("file_type", 2);
                            intent.putExtra("file_video_thumb", albumBean.sourcePath);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(@NotNull LocaleException e) {
                        KlLoader.dismissLoader();
                        CommonToast.show(getString(R.string.upload_failed));
                    }
                });
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        // Switches the status bar to light mode as a side effect before returning the white
        // colour.
        StatusBarUtil.setLightMode(this);
        return R.color.common_white;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.chat_album_activity;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        onlyVideo = getIntent().getBooleanExtra("only_video", false);
        toolbar.getLeftImage().setImageResource(R.drawable.common_icon_close);
        toolbar.setLeftText("Album");
        // Tapping the count view asks the presenter to send the current selection.
        mNumView.setOnClickListener((v) -> {
            presenter.sendSelectedAlbums();
        });
        presenter.loadAlbums(onlyVideo);
    }

    public void showAlbum(List<AlbumBean> albumBeanList) {
        if (onlyVideo) {
            sendVideo(albumBeanList);
        } else {
            sendImages(albumBeanList);
        }
    }

    @Nullable
    @Override
    protected ChatAlbumPresenter createPresenter() {
        return new ChatAlbumPresenter();
    }

    public void setCount(int count) {
        mTxtView.setText(String.valueOf(count));
    }

    public void initGrid(RecyclerView.Adapter adapter) {
        // Three columns; spacing is 3dp converted to pixels for this screen's density.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        final int spacing = DensityUtil.dpToPx(this, 3);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Column = position % 3. Position 3 is column 0 and gets right spacing only;
                // position 4 is column 1 and gets left only; position 5 is column 2 and gets both.
                // Every cell gets top and bottom spacing, so rows sit 2 * spacing apart.
                int position = parent.getChildLayoutPosition(view);
                int pixelAt = position % 3;

                if (pixelAt == 0) {
                    outRect.right = spacing;
                    outRect.left = 0;
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                } else if (pixelAt == 2) {
                    outRect.right = spacing;
                    outRect.left = spacing;
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                } else {
                    outRect.right = 0;
                    outRect.left = spacing;
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }
}
