/*
 * Prepares a user-generated GIF message: it checks that pre-handler gif info exists, then
 * compresses the image at the bean's uri through RxTools2Kt.subscribe and replaces that uri with
 * the compressed file. When this succeeds the same bean goes to onContentReady, and an error in
 * the task goes to onError. Apart from the null check, the gif info is not used.
 */
package vchat.common.im.messagehandle;

import android.net.Uri;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.MessageExtra;
import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.im.RongyunUtily;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.util.ImageUtil;

public class UserGenerateGifHandle implements MsgHandler {
	@Override
	public void handle(final ImGifBean bean, MessageExtra message, final RongyunUtily.RongMessagePreHandler.ActionResult result) {
		final MessageExtra.PreHandlerGifInfo gifInfo = message.getPreGifInfo();
		// Missing gif info throws here, before any compression is scheduled.
		if (gifInfo == null) throw new RuntimeException("没有设置gif info");
		generateInBackground(bean, result);
	}

	public void compressImageUri(BaseMediaMessageBean message) {
		// The uri's path is used directly as a file path, so the uri must refer to a local file,
		// and a null uri throws here.
		message.uri = Uri.fromFile(ImageUtil.compress(new File(message.uri.getPath())));
	}

	private void generateInBackground(final ImGifBean bean, final RongyunUtily.RongMessagePreHandler.ActionResult result) {
		RxTools2Kt.subscribe(new IExec<Object>() {
			@Override public void onError(@NotNull LocaleException e) {
				result.onError();
			}

			@Override public void onSuccess(Object o) {
				result.onContentReady(bean);
			}

			@Override public Object execute() throws Exception {
				compressImageUri(bean);
				// The returned value is ignored, and onSuccess only forwards the bean whose uri
				// was just replaced.
				return null;
			}
		}, UserGenerateGifHandle.class);

	}

}
