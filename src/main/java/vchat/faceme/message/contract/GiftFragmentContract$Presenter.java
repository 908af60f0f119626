package vchat.faceme.message.contract;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.ForegroundPresenter;

/**
 * Abstract presenter tied to GiftFragmentContract$View through ForegroundPresenter. Subclasses
 * load gifts and release the view.
 */
public abstract class GiftFragmentContract$Presenter extends ForegroundPresenter<GiftFragmentContract$View> {
	public abstract void loadGifts();

	public abstract void loadGiftList(Fragment fragment, ArrayList<GiftBean> giftList, UserBase userBase);

	public abstract void releaseView();

}
