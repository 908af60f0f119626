package vchat.account.login.contract;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface VoiceRecordContract {

    /**
     * Fixes the ForegroundPresenter view type; VoiceRecorPresenter adds the upload.
     */
    abstract class Presenter extends ForegroundPresenter<View> {
    }

    /**
     * Told once the recording is uploaded, with the local file and the uploaded file's URL.
     */
    interface View extends ForegroundView {

      void onUploadSuccess(String localPath, String remoteUrl);
    }
}
