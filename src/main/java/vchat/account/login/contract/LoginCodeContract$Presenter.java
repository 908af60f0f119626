package vchat.account.login.contract;

import com.brinotia.deercommon.basemvp.IBasePresenter;

/**
 * Marker interface that declares nothing beyond IBasePresenter.
 */
public interface LoginCodeContract$Presenter extends IBasePresenter {
}
