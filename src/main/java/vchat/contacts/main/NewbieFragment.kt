/*
 * Child page of the main screen that is backed by NewbiePresenter. Each time its view is created,
 * it asks the presenter to refresh. When shown or hidden, it reports an analytics event carrying
 * the page and the user id. A header click opens the VIP page, while load callbacks and lifecycle
 * steps are only logged around the base behaviour. getCachedView keeps a per-view map of looked-up
 * child views, and onDestroyView empties it so lookups never outlive the view they came from.
 */
package vchat.contacts.main

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.kevin.core.utils.LogUtil
import vchat.common.analytics.Analytics
import vchat.common.greendao.user.User
import vchat.common.manager.LocalH5Provider

class NewbieFragment : AbsChildFragment<MainChildContract.Presenter>() {

    override fun onUserShown(user: User) {
        super.onUserShown(user)

        // The hide event in onUserHidden sends the same page and user params under a different
        // event id; the user id is turned into a string because the map holds strings.
        Analytics.instance.trackEventWithParams(
                "111",
                hashMapOf(
                        "page" to "newbie",
                        "user" to user.userId.toString()
                )
        )
    }

    override fun onUserHidden(user: User) {
        super.onUserHidden(user)

        Analytics.instance.trackEventWithParams(
                "112",
                hashMapOf(
                        "page" to "newbie",
                        "user" to user.userId.toString()
                )
        )
    }

    override fun createPresenter(): MainChildContract.Presenter {
        // Supplies a new NewbiePresenter on every call.
        return NewbiePresenter()
    }

    override fun getReportPage(): String {
        return "117"
    }

    override fun onLoadEnd(success: Boolean) {
        super.onLoadEnd(success)
        LogUtil.log("jdoe", "onload end $success")
    }

    override fun onLoadMoreEnd(success: Boolean) {
        super.onLoadMoreEnd(success)
        LogUtil.log("jdoe", "onload more end $success")
    }

    override fun onLoadStart() {
        super.onLoadStart()
        LogUtil.log("jdoe", "onload start")
    }

    override fun onLoadMoreStart() {
        super.onLoadMoreStart()
        LogUtil.log("jdoe", "onload more start")
    }

    override fun onHeaderClicked(updateWidget: Boolean) {
        super.onHeaderClicked(updateWidget)
        // The from query is 7 when updateWidget is true and 8 otherwise; super runs first, so the
        // base handling happens before the page opens.
        LocalH5Provider.getInstance().openVip(mContext, "Vip Center", "?from=${if (updateWidget) 7 else 8}")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.log("jdoe3",toString())
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        LogUtil.log("jdoe3",toString())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.log("jdoe3",toString())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log("jdoe3",toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.log("jdoe3",toString())
        // Emptied here because the cached views belong to the view being destroyed; after
        // recreation, every child must be looked up again.
        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.log("jdoe3",toString())
    }


    override fun onPause() {
        LogUtil.log("jdoe3",toString())
        super.onPause()
    }

    override fun onResume() {
        LogUtil.log("jdoe3",toString())
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtil.log("jdoe1", "onSaveInstanceState $outState")
    }

    override fun onStart() {
        LogUtil.log("jdoe3",toString())
        super.onStart()
    }

    override fun onStop() {
        LogUtil.log("jdoe3",toString())
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts a load each time a view is created, including after the view is recreated,
        // passing false to refresh.
        presenter.refresh(false)
        LogUtil.log(
            "jdoe1", "onViewCreated ${this.activity}"
        )
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        LogUtil.log("jdoe1", "onViewStateRestored $savedInstanceState")
    }

    override fun clearViewCache() {
        // Keeps the map object for reuse; it stays null until the first getCachedView call, so
        // this does nothing before then.
        viewCache?.clear()
    }

    /**
     * Keyed by resource id and created lazily on first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun getCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        val cache = viewCache!!
        var view = cache[resId]
        // Both a miss and an earlier lookup that found nothing lead to a fresh findViewById; null
        // results are stored but still count as a miss next time.
        if (view == null) {
            view = this.view
            // Before onCreateView or after onDestroyView the fragment has no view, so nothing is
            // cached and null is returned.
            if (view == null) return null
            view = view.findViewById(resId)
            cache[resId] = view
        }
        return view
    }
}
