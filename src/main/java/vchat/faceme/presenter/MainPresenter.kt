/*
 * Chooses the first screen after start-up. Without a token it goes to login. Otherwise, when login
 * skipping matches the stored phone number or a nickname is set, it completes the login and shows
 * the content. All other users go to profile filling. Each branch marks launch timing as finished.
 */
package vchat.faceme.presenter

import android.content.Intent
import android.text.TextUtils
import vchat.common.manager.ConfigManager
import vchat.common.manager.UserManager
import vchat.faceme.application.LaunchTimeKeeper
import vchat.faceme.contract.MainContract

class MainPresenter : MainContract.Presenter() {

    fun handleIntent(intent: Intent?) {
        // True only for an ACTION_MAIN intent with the launcher category. initContent receives the
        // negation of this value.
        val launchAction = intent?.action == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        val userInfo = UserManager.getInstance().userInfo
        if (userInfo?.token.isNullOrEmpty()) {
            LaunchTimeKeeper.getInstance().markFinished()
            view?.navigateToLogin()
        } else {
            val loginConfig = ConfigManager.getInstance().configInfo.login
            // TextUtils.equals treats two nulls as equal, so a null skipedUser matches a null
            // telephone.
            if ((loginConfig.isSkip && TextUtils.equals(loginConfig.skipedUser, userInfo?.telephone)) || !TextUtils.isEmpty(userInfo?.nickname)) {
                UserManager.getInstance().handleLogin(UserManager.getInstance().userInfo)
                UserManager.getInstance().refreshUserInfoAsync()
                view?.initContent(!launchAction)
                LaunchTimeKeeper.getInstance().markFinished()
            } else {
                LaunchTimeKeeper.getInstance().markFinished()
                view?.navigateToFillProfile()
            }
        }
    }
}
