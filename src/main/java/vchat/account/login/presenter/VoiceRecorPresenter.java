/*
 * Uploads a recorded voice file through UploadManager inside the exec task. When the view is still
 * attached, it passes the view both the original path and the string the upload returns, so the
 * local file can be paired with its remote result.
 */
package vchat.account.login.presenter;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import vchat.account.login.contract.VoiceRecordContract;
import vchat.common.manager.UploadManager;
import vchat.common.mvp.ExecPresenter;

public class VoiceRecorPresenter extends VoiceRecordContract.Presenter {


    public void uploadVoiceRecord(@NotNull final String filePath) {
        exec(new ExecPresenter.Exec<String>() {

            @Override
            protected String compute() throws Exception {
                return UploadManager.INSTANCE.uploadFile(new File(filePath));
            }

            @Override
            protected void onResult(String result) {
                if(isViewAttached()) {
                    ((VoiceRecordContract.View) view).onUploadSuccess(filePath, result);
                }
            }
        });
    }
}
