/*
 * Builds the main screen's tab bar. initView registers each tab fragment with MainTabController
 * under its tag and maps five tab views to tags. Taps, the shared view model's titleData and
 * selectTab(index) are all routed into tabController.selectTab. The controller's change listener
 * is the one place that marks the selected tab view and tells NotificationPermisChecker.
 * MainPagePresenter loads the unread message count, and EventBus events reload it or update the
 * recommend-group badge on the Messages tab.
 */
package vchat.faceme.view

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import vchat.account.login.view.MineFragment
import vchat.common.event.CheckSchemeEvent
import vchat.common.event.ConversationListUnreadCountEvent
import vchat.common.event.MessageCountEvent
import vchat.common.event.RecommendGroupCountEvent
import vchat.common.manager.NotificationPermisChecker
import vchat.common.manager.SchemeManager
import vchat.common.manager.UserManager
import vchat.common.mvp.ForegroundFragment
import vchat.common.mvp.MainTabController
import vchat.contacts.main.HomeFragment
import vchat.contacts.main.MainContentFragment
import vchat.contacts.match.MatchFragment
import vchat.contacts.recommended.TagRcmdBaseFragment
import vchat.faceme.LaunchActivity
import vchat.faceme.R
import vchat.faceme.contract.MainPageContract
import vchat.faceme.message.view.fragment.ConversationListFragment
import vchat.faceme.presenter.MainPagePresenter

/**
 * The main page: the tab bar and the fragment of the selected tab. Tabs are known by tag: "0" the
 * home of online hosts, "1" the home of everyone else, "2" messages, "3" me (the tags that
 * LaunchActivity.getTabTitle gives for tab indexes 0 to 3), "4" match and "5" recommend. The
 * activity's MainViewModel.titleData selects a tab by tag.
 */
class MainFragment : ForegroundFragment<MainPagePresenter>(), MainPageContract.View {

    private lateinit var tabController: MainTabController
    /**
     * Keyed by tag, with one view for home: only the home tag chosen when the view was built, "0"
     * or "1", has an entry.
     */
    private lateinit var tabViews: Map<String, TabItemView>

    override fun createPresenter(): MainPagePresenter {
        return MainPagePresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun initView(view: View) {
        // Read once here to decide which home tag the tab_home view answers to; showMainPage reads
        // it again on each call.
        val homeTag = homeTag()
        tabController = MainTabController(childFragmentManager, R.id.main_container,
            TAG_HOST_HOME to HomeFragment::class.java,
            TAG_HOME to MainContentFragment::class.java,
            TAG_MATCH to MatchFragment::class.java,
            TAG_MESSAGES to ConversationListFragment::class.java,
            TAG_ME to MineFragment::class.java,
            TAG_RECOMMEND to TagRcmdBaseFragment::class.java)
        // Only the tab view whose tag equals newTag ends up selected. For example, selecting "5"
        // selects tab_recommend alone, while selecting the home tag that has no view leaves every
        // tab view unselected.
        tabController.addOnTabChangeListener(object : MainTabController.OnTabChangeListener {
            override fun onTabChanged(oldTag: String?, newTag: String) {
                tabViews.forEach { (tag, tabView) -> tabView.isSelected = tag == newTag }
                NotificationPermisChecker.instance.onTabChange(oldTag, newTag)
            }
        })
        tabViews = mapOf(
            homeTag to view.findViewById(R.id.tab_home),
            TAG_MATCH to view.findViewById(R.id.tab_match),
            TAG_RECOMMEND to view.findViewById(R.id.tab_recommend),
            TAG_MESSAGES to view.findViewById(R.id.tab_messages),
            TAG_ME to view.findViewById(R.id.tab_me)
        )
        tabViews.forEach { (tag, tabView) ->
            tabView.setOnClickListener { tabController.selectTab(tag) }
        }
        val viewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        // Bound to the view's lifecycle, so delivery stops when the view is destroyed; a null or
        // empty tag is ignored.
        viewModel.titleData.observe(viewLifecycleOwner, Observer { tag ->
            if (!tag.isNullOrEmpty()) {
                tabController.selectTab(tag)
            }
        })
        // Paired with the unregister in onDestroyView, so a recreated view registers again without
        // being registered twice, which EventBus rejects.
        EventBus.getDefault().register(this)
        // Opens the home tab before the first unread count is requested.
        showMainPage()
        presenter.loadUnreadCount()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun homeTag(): String {
        return if (UserManager.getInstance().userInfo.isOnLineMasterUser) TAG_HOST_HOME else TAG_HOME
    }

    override fun showMainPage() {
        tabController.selectTab(homeTag())
    }

    /**
     * A count above 0 shows on the Messages tab; otherwise its badge is hidden.
     */
    override fun showUnreadCount(unReadCount: Int?) {
        // A null, zero or negative count becomes null and hides the badge; a count of 3 shows 3.
        tabViews[TAG_MESSAGES]?.setNumber(if (unReadCount != null && unReadCount > 0) unReadCount else null)
    }

    override fun selectTab(tabIndex: Int) {
        // LaunchActivity turns the tab index into a tag; an empty tag means the index has no tab,
        // and nothing changes.
        val tag = LaunchActivity.getTabTitle(tabIndex)
        if (tag.isNotEmpty()) {
            tabController.selectTab(tag)
        }
    }

    /**
     * A tapped notification left an app link for the main page while a screen was open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckScheme(event: CheckSchemeEvent) {
        SchemeManager.getInstance().jumpToPending(requireActivity())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageCount(event: MessageCountEvent) {
        // This event and ConversationListUnreadCountEvent both lead to a fresh count from the
        // presenter, not to a value carried in the event.
        presenter.loadUnreadCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConversationListUnreadCount(event: ConversationListUnreadCountEvent) {
        presenter.loadUnreadCount()
    }

    /** Groups recommended to the user (GroupChatProviderImpl): their count beside the Messages count; 0 (resetRecommendCount) hides it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecommendGroupCount(event: RecommendGroupCountEvent) {
        // The text is set even for 0; the next line hides the badge when the count is not
        // positive.
        tabViews[TAG_MESSAGES]?.setRecommendCounts(event.count.toString())
        tabViews[TAG_MESSAGES]?.setRecommendVisible(event.count > 0)
    }

    companion object {
        const val TAG_HOST_HOME = "0"
        const val TAG_HOME = "1"
        const val TAG_MESSAGES = "2"
        const val TAG_ME = "3"
        const val TAG_MATCH = "4"
        const val TAG_RECOMMEND = "5"
    }
}
