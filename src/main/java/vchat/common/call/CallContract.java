/*
 * Declares a presenter that starts a video call to a contact. Its view type is
 * GooglePayContract.View, so a call screen gets the payment view's callbacks.
 */
package vchat.common.call;

import vchat.common.entity.FreeChanceResponse;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.pay.GooglePayContract;

public interface CallContract {

    abstract class Presenter extends ForegroundPresenter<GooglePayContract.View> {
        public Presenter() {
        }

        public abstract void startVideoCall(UserBase contact, FreeChanceResponse freeChance, String callFrom);
    }
}
