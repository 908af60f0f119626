package vchat.account.login.contract;

import vchat.common.entity.response.UploadImageResponse;
import vchat.common.mvp.ForegroundView;

/**
 * Callbacks for the avatar upload and for saving the filled data.
 */
public interface PersonalFillContract$View extends ForegroundView {

  void onAvatarUploaded(UploadImageResponse resp);

  void onSaveSuccess();

  void onSaveFailed();
}
