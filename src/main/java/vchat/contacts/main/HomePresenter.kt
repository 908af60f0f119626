package vchat.contacts.main

import com.kevin.core.http.net.RestClient
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException

/**
 * Tells the server the master state. The response body is ignored; only success or failure
 * matters.
 */
class HomePresenter : HomeContract.Presenter() {
    override fun setMasterOffline() {
        exec(object:ExecPresenter.Exec<Any?>() {
            override fun compute(): Any? {
                return (RestClient.builder()).apply {
                    setUrl("/matche/user/userApi/SetMasterOffline")
                }.buildSync(Any::class.java).execute()
            }

            override fun onError(error: LocaleException) {
                super.onError(error)

                // The view may be detached by the time the callback runs, so it is checked first.
                if (view != null) {
                    view!!.onError()
                }
            }

            // Success sets loading to false here, while setMasterOnline sets it to true.
            override fun onResult(result: Any?) {
                if (view != null) {
                    view!!.setLoading(false)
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
                    view!!.setLoading(true)
                }
            }
        })
    }
}
