/*
 * Base fragment for a pull-to-refresh list of users, header, footer and ad rows. A multi-type
 * adapter maps item.type 0 to 3 to Header, Footer, UserProvider and AdProvider. Pull and load-more
 * gestures call the presenter's refresh and loadMore. The presenter answers through the view
 * methods, which switch between list, empty, network-error and location-error states. Ids of bound
 * users are gathered in trackedUserIds and sent as one "report" event when 50 build up, on pause,
 * or when the fragment is hidden. Subclasses supply getReportPage and may override the open hooks.
 */
package vchat.contacts.main

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.brinotia.deercommon.ui.EmptyView
import com.kevin.core.utils.GsonUtil
import com.kevin.core.utils.LogUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import vchat.common.ad.AdapterViewContentView
import vchat.common.analytics.Analytics
import vchat.common.call.CallPresenter
import vchat.common.entity.LureInfo
import vchat.common.greendao.user.User
import vchat.common.mvp.ForegroundFragment
import vchat.common.widget.ErrorView
import vchat.common.widget.dialog.ThreeFreeVipDialog
import vchat.contacts.R
import vchat.contacts.lure.LureDialog
import vchat.contacts.widget.UserItem

abstract class AbsChildFragment<P:MainChildContract.Presenter>:ForegroundFragment<P>(),MainChildContract.View{
    /**
     * Zero means no refresh has happened yet; showRefreshing and onRefreshFinished set it, and
     * onResume compares against it.
     */
    private var lastRefreshTime: Long = 0;
    /**
     * At most one lure dialog is held; it is dismissed before a new one is shown and in
     * clearItems.
     */
    private var lureDialog: LureDialog? = null
    /**
     * A set, so a user bound again while scrolling is counted once per batch; cleared after each
     * report.
     */
    private val trackedUserIds = HashSet<Long>()
    /**
     * View type 1; its VIP button calls onHeaderClicked(false), and nothing is wired when the item
     * has no userItem.
     */
    private class Footer(val fragment:AbsChildFragment<*>):BaseItemProvider<MainChildContract.Item,BaseViewHolder>(){
        override fun layout(): Int = R.layout.contacts_home_item_footer

        override fun convert(holder: BaseViewHolder?, item: MainChildContract.Item?, position: Int) {
            if (holder==null||item==null||item.userItem == null) {
                return
            }
            holder.getView<View>(R.id.btn_vip).setOnClickListener {
                fragment.onHeaderClicked(false)
            }
        }

        override fun viewType(): Int {
           return 1
        }
    }
    /**
     * Example: the 50th distinct id triggers reportTrackedUsers, which clears the set, so a batch
     * never exceeds 50 ids; a duplicate id does not grow the set.
     */
    private fun trackUser(user:User){
        trackedUserIds.add(user.userId)
        if(trackedUserIds.size >= 50){
            reportTrackedUsers()
        }
    }
    private class UserProvider(val fragment:AbsChildFragment<*>):BaseItemProvider<MainChildContract.Item,BaseViewHolder>(){
        override fun layout()=R.layout.contacts_home_item_user

        override fun convert(holder: BaseViewHolder?, item: MainChildContract.Item?, position: Int) {
            val userItem=item?.userItem
            if(holder==null||userItem==null){
                return
            }
            // Tracking happens on every bind, not on click, so rows scrolled past are counted too.
            fragment.trackUser(userItem.user)
            holder.getView<UserItem>(R.id.container_contact).setData(userItem.user)
            holder.getView<View>(R.id.btn).setOnClickListener {
                fragment.callUser(userItem.user)
            }
        }

        override fun viewType(): Int {
            return 2
        }

        /**
         * The subclass hook runs first, then the detail screen opens with user_id.
         */
        override fun onClick(helper: BaseViewHolder?, data: MainChildContract.Item?, position: Int) {
            super.onClick(helper, data, position)
            val item =data?.userItem
            item?.apply {
                fragment.onUserClicked(user)
                ARouter.getInstance().build("/contacts/detail")
                    .withLong("user_id", user.userId)
                    .navigation()
            }
        }
    }
    /**
     * View type 0; binds nothing, and a click passes true to onHeaderClicked so subclasses can
     * tell it apart from the footer button.
     */
    private class Header(val fragment: AbsChildFragment<*>):BaseItemProvider<MainChildContract.Item,BaseViewHolder>(){
        override fun layout() = R.layout.contacts_home_item_header

        override fun convert(holder: BaseViewHolder?, item: MainChildContract.Item?, position: Int) {
        }

        override fun viewType(): Int {
            return 0
        }

        override fun onClick(helper: BaseViewHolder?, data: MainChildContract.Item?, position: Int) {
            super.onClick(helper, data, position)
            fragment.onHeaderClicked(true)
        }
    }
    /**
     * View type 3; the container is bound only when both ad and adMaker are set, and left
     * untouched otherwise.
     */
    private class AdProvider(absChildFragment: AbsChildFragment<*>):BaseItemProvider<MainChildContract.Item,BaseViewHolder>(){
        override fun layout(): Int{
            return R.layout.home_adapter_ad_item
        }

        override fun viewType(): Int {
            return 3
        }

        override fun convert(
            helper: BaseViewHolder,
            data: MainChildContract.Item,
            position: Int
        ) {
            val adContainer = helper.getView<AdapterViewContentView>(R.id.container)
            val ad=data.ad
            val adMaker=data.adMaker
            if(ad!=null&&adMaker!=null){
                adMaker.bind(helper,ad,adContainer)
            }
        }

    }
    override fun initView(view: View?) {

    }
    /**
     * Sends one event for getReportPage() with action "report" and the ids as a JSON array under
     * "users", then clears them; an empty set sends nothing.
     */
    protected fun reportTrackedUsers(){
        if(trackedUserIds.size > 0){
            Analytics.instance
                .trackEventWithAction(getReportPage(),"report",mapOf("users" to GsonUtil.toJson(trackedUserIds)))
            trackedUserIds.clear()
        }
    }

    /**
     * getViewType returns item.type, which must be one of the four registered types 0 to 3.
     */
    private class Adapter(absChildFragment: AbsChildFragment<*>):MultipleItemRvAdapter<MainChildContract.Item,BaseViewHolder>(null){
        /**
         * Declared above init, so it is assigned before finishInitialize runs and the providers
         * are registered with a non-null fragment.
         */
        private val fragment = absChildFragment

        init {
            finishInitialize()
        }
        override fun getViewType(t: MainChildContract.Item): Int {
            return t.type
        }
        override fun registerItemProvider() {
            mProviderDelegate.registerProvider(Header(fragment))
            mProviderDelegate.registerProvider(Footer(fragment))
            mProviderDelegate.registerProvider(UserProvider(fragment))
            mProviderDelegate.registerProvider(AdProvider(fragment))
        }
    }
    private fun createAdapter()= Adapter(this)
    /**
     * Hides the empty view and replaces all rows; needs the view to exist, and does nothing if the
     * RecyclerView holds another adapter type.
     */
    override fun showItems(dataList: List<MainChildContract.Item>) {
        view!!.findViewById<EmptyView>(R.id.empty).visibility=View.GONE
        val adapter = view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter
        if(adapter  is Adapter){
            adapter.setNewData(dataList)
        }
    }
    protected open fun callUser(user: User) {
        // Relies on the CallPresenter added in registerPresenters.
        getPresenter(CallPresenter::class.java).startPaidVideoCall(user, "5")

    }

    protected open fun onReloadClicked() {
        // Passes false, while a user pull passes true.
        presenter.refresh(false)
    }
    /**
     * Records the refresh time, clears both error views, and shows the refresh layout with its
     * header animation started at once, lasting 400 ms.
     */
    override fun showRefreshing() {
            lastRefreshTime =System.currentTimeMillis()
            LogUtil.log("zhangsanfresh","")
            view!!.findViewById<ErrorView>(R.id.bad_net_error_view).visibility = View.GONE
            view!!.findViewById<ErrorView>(R.id.gps_error_view).visibility = View.GONE
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout).visibility = View.VISIBLE
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.apply {
                autoRefresh(0, 400, 1.0f, true)
            }
    }
    protected open fun onUserClicked(user: User) {

    }
    protected open fun onHeaderClicked(showHide:Boolean) {

    }
    override fun showEmptyList() {
        view!!.findViewById<EmptyView>(R.id.empty).visibility = View.VISIBLE
    }

    override fun finishRefreshing(noMoreData: Boolean) {
            LogUtil.log("zhangsanfresh",noMoreData.toString())
            view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
            // Load-more stays enabled only while more data remains.
            view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableLoadMore(!noMoreData)
    }
    override fun finishLoadingMore(noMoreData: Boolean) {
            LogUtil.log("zhangsanfresh",noMoreData.toString())
            // Ends load-more at once and passes noMoreData so the footer can reach its end-of-list
            // state.
            view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishLoadMore(0, false, noMoreData)
    }
    override fun showEmptyView() {
        // Opens a ThreeFreeVipDialog; the in-list EmptyView is shown by showEmptyList instead.
        ThreeFreeVipDialog().show(childFragmentManager)
    }

    /**
     * Hides the list, the empty view and the location error, then shows the network error; the
     * retry listener is set again on every call, replacing the earlier one.
     */
    override fun showNetworkError() {
        view!!.findViewById<ErrorView>(R.id.gps_error_view).visibility = View.GONE
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout).visibility = View.GONE
        view!!.findViewById<ErrorView>(R.id.bad_net_error_view).visibility = View.VISIBLE
        view!!.findViewById<EmptyView>(R.id.empty).visibility = View.GONE
        view!!.findViewById<ErrorView>(R.id.bad_net_error_view).getBtn().setOnClickListener {
            onReloadClicked()
        }
    }

    /**
     * Mirror of showNetworkError; retry goes to onGpsRetry, which does nothing unless a subclass
     * overrides it.
     */
    override fun showLocationError() {
        view!!.findViewById<ErrorView>(R.id.bad_net_error_view).visibility = View.GONE
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout).visibility = View.GONE
        view!!.findViewById<EmptyView>(R.id.empty).visibility = View.GONE
        view!!.findViewById<ErrorView>(R.id.gps_error_view).visibility = View.VISIBLE
        view!!.findViewById<ErrorView>(R.id.gps_error_view).getBtn().setOnClickListener {
            onGpsRetry()
        }
    }
    protected open fun onGpsRetry() {

    }
    /**
     * No-op defaults for subclasses to override.
     */
    protected open fun onUserShown(user: User) {}
    protected open fun onUserHidden(user: User) {}
    protected open fun onLoadStart() {}
    protected open fun onLoadEnd(success: Boolean) {}
    protected open fun onLoadMoreStart() {}
    protected open fun onLoadMoreEnd(success: Boolean) {}
    open fun clearViewCache() {}
    open fun getCachedView(resId: Int): View? = null
    /**
     * Stamps the time used by onResume and closes any open header or footer.
     */
    override fun onRefreshFinished() {
            lastRefreshTime = System.currentTimeMillis()
            LogUtil.log("zhangsanfresh","")
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout).closeHeaderOrFooter()
    }
    /**
     * While on, both pull-to-refresh and load-more are switched off.
     */
    override fun setMasterState(isOn: Boolean) {
            LogUtil.log("zhangsan",isOn.toString())
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout).setEnableLoadMore(!isOn)
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout).setEnableRefresh(!isOn)
    }
    override fun onPause() {
        super.onPause()
        // Flushes the batch so ids gathered on this visit are not held while paused.
        if(trackedUserIds.size>0){
            reportTrackedUsers()
        }
    }
    protected abstract fun getReportPage():String

    override fun onResume() {
        super.onResume()
        // 108,000,000 ms is 30 hours; for example, a last refresh at T and a resume at T plus 31
        // hours triggers refresh(false), while a fragment that never refreshed (time 0) does not.
        if(lastRefreshTime !=0L &&System.currentTimeMillis()-lastRefreshTime > 108000000){
            presenter?.refresh(false)
        }
    }

    /**
     * Wires the gestures to the presenter, enables pull-to-refresh, then sets the adapter and a
     * vertical layout manager.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshListener {
            presenter.refresh(true)
            LogUtil.log("zhangsan","")
        }
        view.findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnLoadMoreListener {
            presenter.loadMore()
            LogUtil.log("zhangsan","")
        }
        view.findViewById<SmartRefreshLayout>(R.id.refreshlayout).setEnableRefresh(true)

        LogUtil.log("zhangsan","")
        // createAdapter always returns an Adapter, so the apply block always runs.
        createAdapter()?.apply {
            view.findViewById<RecyclerView>(R.id.recycler_view).adapter=this
        }
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager=LinearLayoutManager(context,RecyclerView.VERTICAL,false)
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible calls onVisibleToUser; becoming hidden flushes the tracked ids.
        if(isVisibleToUser){
            presenter?.onVisibleToUser()
        }else{
            reportTrackedUsers()
        }
    }
    override fun getLayoutId() = R.layout.main_child_fragment
    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun clearItems() {
        // Only the lure dialog is dismissed; the adapter's rows are not touched here.
        lureDialog?.dismissAllowingStateLoss()
    }

    override fun registerPresenters() {
        super.registerPresenters()
        // Registered here so getPresenter(CallPresenter) in callUser can find it.
        addPresenter(CallPresenter())
    }

    override fun showLureInfo(info: LureInfo) {
        // Any earlier dialog is dismissed first; a new one is shown only while resumed and visible
        // to the user, otherwise the info is dropped.
        lureDialog?.dismissAllowingStateLoss()
        if(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && userVisibleHint){
            lureDialog = LureDialog(info)
            lureDialog?.show(childFragmentManager)
        }
    }
}
