/*
 * Turns a pending "me" GIF message into a watermarked local video. handle downloads the mp4 at the
 * gif info's download URL. decodeAndHandle then decodes the text image at info.textPath, and
 * mergeAndSave overlays that bitmap on the video through MsgHandleFunc.mergeVideo. Finally it
 * rewrites the bean to point at the merged file and a first-frame thumbnail. Each step starts only
 * from the previous step's success callback; the failure branches end in ActionResult.onError and
 * the finished bean goes to onContentReady.
 */
package vchat.common.im.messagehandle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.kevin.core.utils.BuildTypeUtil;
import com.kevin.core.utils.FileUtils;
import com.kevin.core.utils.LogUtil;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.MessageExtra;
import vchat.common.im.MessageFileDownloadManager;
import vchat.common.im.RongyunUtily;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.util.SavePathUtils;
import vchat.common.widget.CommonToast;

public class MeGifHandle implements MsgHandler {

    static {
        // The static block loads both native libraries when the class is first initialized, before
        // any handle call; if either is missing, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("alita-core");
        System.loadLibrary("alita-engine");
    }

    @Override
    public void handle(final ImGifBean bean, MessageExtra messageExtra, final RongyunUtily.RongMessagePreHandler.ActionResult action) {
        // messageExtra must be non-null and carry a PreHandlerGifInfo; without it the handler
        // throws instead of reporting through action.
        final MessageExtra.PreHandlerGifInfo info = messageExtra.getPreGifInfo();
        if (info == null) {
            throw new RuntimeException("没有设置gif info");
        }
        // The save path is derived from the download URL with an ".mp4" suffix; the rest of the
        // pipeline runs only from onSuccess of this download.
        MsgHandleFunc.downloadMp4(SavePathUtils.getMeMessagePath(info.downloadUrl, ".mp4"), info.downloadUrl, new MessageFileDownloadManager.IMessageDownload() {
            @Override
            public void onSuccess(final String path) {
                LogUtil.log("kevin_msghandle", "下载mp4完成：" + path);
                try {
                    // An IOException from the decode step is turned into action.onError so the
                    // caller still gets a result.
                    decodeAndHandle(bean, info, path, action);
                } catch (IOException e) {
                    e.printStackTrace();
                    action.onError();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtil.log("kevin_msghandle", "下载mp4失败");
                action.onError();
            }

            @Override
            public void onProgress(int total, int done) {

            }
        });
    }

    private void mergeAndSave(final ImGifBean bean, final MessageExtra.PreHandlerGifInfo info, Bitmap bitmap, String path, final RongyunUtily.RongMessagePreHandler.ActionResult result) throws IOException {
        // The output key prefixes the current millisecond time to the downloaded path, e.g. 123 +
        // "/x/a.mp4" gives "123/x/a.mp4", so repeated merges of one download hand different keys
        // to createMp4File.
        final String outPath = MsgHandleFunc.createMp4File(System.currentTimeMillis() + path);
        // save2Album is true here, so the export uses the 540P file preset and writes a video file
        // rather than a GIF.
        new MsgHandleFunc().mergeVideo(bitmap, path, outPath, info.x, info.y, info.weight, info.mp4width, info.mp4height, new MsgHandleFunc.IMergeVideo() {
            @Override
            public void onSuccess(String path) {
                // The merged file replaces the remote media: the local path becomes a file URI and
                // the media URL is cleared.
                bean.setLocalPath(Uri.parse("file://" + path));
                bean.setMediaUrl(null);
                RxTools2Kt.subscribe(new IExec<Boolean>() {
                    @Override
                    public Boolean execute() throws Exception {
                        try {
                            // The thumbnail file is keyed by the download URL, not the merged
                            // path, so one source URL maps to one jpg file.
                            String thumbPath = MsgHandleFunc.getVideoThumbnail(info.downloadUrl, path);
                            if (thumbPath != null) {
                                bean.uri = Uri.fromFile(new File(thumbPath));
                            }
                            // A missing or empty thumbnail is not a failure: execute still returns
                            // true and only debug builds show a toast.
                            if (thumbPath == null || !FileUtils.exists(thumbPath) || FileUtils.getFileSize(thumbPath) <= 0) {
                                if (BuildTypeUtil.isDebug()) {
                                    CommonToast.show("取缩略图失败了,别急，音视频的兄弟会支援取帧");
                                }
                            }
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Any exception while taking the thumbnail returns false, which onSuccess
                        // turns into result.onError.
                        return false;
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (Boolean.TRUE.equals(aBoolean)) {
                            LogUtil.log("kevin_msghandle", "消息处理完成");
                            result.onContentReady(bean);
                        } else {
                            result.onError();
                        }
                    }

                    @Override
                    public void onError(@NotNull LocaleException e) {

                    }
                }, MeGifHandle.this.getClass());
            }

            @Override
            public void onError() {
                result.onError();
            }
        }, true);
    }

    private void decodeAndHandle(final ImGifBean bean, final MessageExtra.PreHandlerGifInfo info, final String path, final RongyunUtily.RongMessagePreHandler.ActionResult result) throws IOException {
        RxTools2Kt.subscribe(new IExec<Bitmap>() {
            @Override
            public Bitmap execute() throws Exception {
                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded; onSuccess maps that null to result.onError.
                return BitmapFactory.decodeFile(info.textPath);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    try {
                        mergeAndSave(bean, info, bitmap, path, result);
                    } catch (IOException e) {
                        e.printStackTrace();
                        result.onError();
                    }
                } else {
                    result.onError();
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                e.printStackTrace();
                result.onError();
            }
        }, MeGifHandle.class);
    }
}
