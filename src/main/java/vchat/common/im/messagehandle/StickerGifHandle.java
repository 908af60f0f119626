/*
 * Prepares a sticker GIF message by downloading the MP4 named in the message's pre-handler gif
 * info, then, in a task run through RxTools2Kt.subscribe, pointing the bean's local path at that
 * file and trying to extract a thumbnail for its uri. The outcome goes to the caller's
 * ActionResult. onContentReady receives the bean, while a failed download or an exception during
 * the thumbnail step leads to onError.
 */
package vchat.common.im.messagehandle;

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

public class StickerGifHandle implements MsgHandler {
	@Override
	public void handle(final ImGifBean bean, MessageExtra message, final RongyunUtily.RongMessagePreHandler.ActionResult result) {
		final MessageExtra.PreHandlerGifInfo gifInfo = message.getPreGifInfo();
		// The gif info is required, and without it the method throws before any download starts.
		if (gifInfo == null) throw new RuntimeException("没有设置gif info");

		// The same download URL both names the target file (the sticker path with an .mp4 suffix)
		// and is the source fetched into it.
		MsgHandleFunc.downloadMp4(SavePathUtils.getStickerPath(gifInfo.downloadUrl, ".mp4"), gifInfo.downloadUrl, new MessageFileDownloadManager.IMessageDownload() {
			@Override
			public void onSuccess(String path) {
				LogUtil.log("dev_msghandle", "下载mp4完成：" + path);
				loadThumbnail(bean, gifInfo, path, result);
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onFailure(Throwable e) {
				LogUtil.log("dev_msghandle", "下载mp4失败");
				// A failed download ends the handling here, and the thumbnail step never runs.
				result.onError();
			}
		});
	}

	private void loadThumbnail(final ImGifBean message, final MessageExtra.PreHandlerGifInfo gifInfo, final String localPath, final RongyunUtily.RongMessagePreHandler.ActionResult result) {
		RxTools2Kt.subscribe(new IExec<Boolean>() {
			@Override public void onError(@NotNull LocaleException e) {
				e.printStackTrace();
				result.onError();
			}

			@Override public void onSuccess(Boolean haveThumbnail) {
				// Boolean.TRUE.equals treats a null result the same as false, so it leads to
				// onError.
				if (Boolean.TRUE.equals(haveThumbnail)) {
					LogUtil.log("dev_msghandle", "消息处理完成");
					result.onContentReady(message);
				} else {
					result.onError();
				}

			}

			@Override public Boolean execute() throws Exception {
				// The local path is set before the thumbnail attempt, so it stays set even when
				// extraction throws.
				message.setLocalPath(Uri.parse("file://" + localPath));
				try {
					String videoThumbnail = MsgHandleFunc.getVideoThumbnail(gifInfo.downloadUrl, localPath);
					if (videoThumbnail != null) {
						// The uri is only replaced when a thumbnail path came back, otherwise it
						// keeps its earlier value.
						message.uri = Uri.fromFile(new File(videoThumbnail));
					}
					boolean ok = (videoThumbnail != null && FileUtils.exists(videoThumbnail) && FileUtils.getFileSize(videoThumbnail) > 0);
					// A missing thumbnail is only reported in debug builds
					if (! ok && BuildTypeUtil.isDebug()) {
						CommonToast.show("取缩略图失败了,别急，等音视频哥们支持取帧");
					}
					// True is returned even without a usable thumbnail, and only an exception
					// makes this step return false and report onError.
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.log("dev_msghandle", "文件有问题");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		}, StickerGifHandle.class);
	}

}
