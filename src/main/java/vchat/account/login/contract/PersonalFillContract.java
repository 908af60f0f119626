/*
 * Pairs a presenter whose view type is fixed to View with the callbacks that view gets after an
 * avatar upload or a profile save.
 */
package vchat.account.login.contract;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.entity.response.UploadImageResponse;
import vchat.common.mvp.ForegroundView;

public interface PersonalFillContract {

    abstract class Presenter extends ForegroundPresenter<View> {
    }

    interface View extends ForegroundView {

      void onAvatarUploaded(UploadImageResponse resp);

      void onSaveSuccess();

      void onSaveFailed();
    }
}
