/*
 * Switches the current user's master availability on the server and reports the new state to the
 * view. Each method passes an Exec to exec. Its compute makes the blocking request, onResult shows
 * the state and onError reports failure, each touching the view only when it is non-null.
 */
package vchat.contacts.main

import com.kevin.core.http.net.RestClient
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException

class HomePresenter : HomeContract.Presenter() {
    override fun setMasterOffline() {
        // The response body is ignored; reaching onResult is what signals success.
        exec(object:ExecPresenter.Exec<Any?>() {
            override fun compute(): Any? {
                return (RestClient.builder()).apply {
                    setUrl("/matche/user/userApi/SetMasterOffline")
                }.buildSync(Any::class.java).execute()
            }

            override fun onError(error: LocaleException) {
                // Base error handling runs first, then the view is notified if it is still set.
                super.onError(error)

                if (view != null) {
                    view!!.onError()
                }
            }

            // Success shows the offline state here, while setMasterOnline shows the online one.
            override fun onResult(result: Any?) {
                if (view != null) {
                    view!!.showOnlineState(false)
                }
            }
        })
    }

    override fun setMasterOnline() {
        exec(object:ExecPresenter.Exec<Any?>() {
            override fun compute(): Any? {
                return (RestClient.builder()).apply {
                    setUrl("/matche/user/userApi/SetMasterOnline")
                }.buildSync(Any::class.java).execute()
            }

            override fun onError(error: LocaleException) {
                super.onError(error)

                if (view != null) {
                    view!!.onError()
                }
            }

            override fun onResult(result: Any?) {
                if (view != null) {
                    view!!.showOnlineState(true)
                }
            }
        })
    }
}
