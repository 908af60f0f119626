/*
 * Shows the message-tab conversation list by filling in BaseConversationFragment's hooks, most of
 * them as no-ops. initToolbar sets up the toolbar, adds a list footer and then calls
 * loadConversationsOnce. setUserVisibleHint also calls loadConversationsOnce when the page becomes
 * visible, and the needsLoad flag lets presenter.requestStoragePermission run at most once per
 * instance. canShowEmptyView reads the footer, so initToolbar must run before it. A user-info
 * change event refreshes conversations for the logged-in user only.
 */
package vchat.faceme.message.view.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.brinotia.deercommon.ui.EmptyView;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.callback.IRequestCallBack;
import vchat.common.event.MessageCountEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.manager.UserManager;
import vchat.faceme.message.R;
import vchat.faceme.message.view.widget.ItemListFooter;

public class ConversationListFragment extends BaseConversationFragment implements IRequestCallBack {
    EmptyView emptyView3;
    private ItemListFooter footer;

    @Override
    void onConversationAdded(String conversationId) {
    }

    @Override
    void onConversationMissing(String conversationId) {
    }

    @Override
    public void showEmptyView() {
        ViewGroup viewGroup = getEmptyView();
        // The EmptyView is built and added to the container only on the first call. Later calls
        // just make the list and the container visible again.
        if (emptyView3 == null) {
            emptyView3 = new EmptyView(getContext());
            emptyView3.setImageResource(R.mipmap.message_empty_icon);
            emptyView3.setHintText(getString(R.string.no_message));
            viewGroup.addView(emptyView3);
        }
        getRecyclerView().setVisibility(View.VISIBLE);
        viewGroup.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean canShowEmptyView() {
        // The empty view is suppressed while the footer reports that it is shown. footer is
        // assigned only in initToolbar.
        return !footer.getShown();
    }

    @Override
    void notifyUnreadCount() {
        // Posts a MessageCountEvent with a fixed count of 0 on the default EventBus, whatever
        // conversations are loaded.
        EventBus.getDefault().post(new MessageCountEvent(0));
    }

    @Override
    void onConversationHidden(DisplayConversation conversation) {
    }

    @Override
    ArrayList<DisplayConversation> filterConversations(ArrayList<DisplayConversation> nextList) {
        // Returns the list unchanged, so no conversation is filtered out here.
        return nextList;
    }

    @Override
    void onConversationChanged(DisplayConversation conversation) {
    }

    @Override
    void onConversationClicked(DisplayConversation conversation) {
    }

    @Override
    public boolean usesStatusBarPadding() {
        return false;
    }

    @Override
    public void initToolbar() {
        LogUtil.log("dev_banner", "setViewAttrs");
        updateScrollFlags(false);

        // The footer is attached to the adapter before the first load. Its delete callback removes
        // the conversation through the presenter, passing 0L as the third argument, and then
        // re-applies the status bar padding.
        footer = new ItemListFooter(getActivity());
        adapter.addFooterView(footer);
        footer.setOnDeleteListener(conversation -> {
            presenter.deleteConversation(conversation.getConversationType(), conversation.getTargetId(), 0L);
            adjustPaddingForStatusBar();
        });
        setToolbarVisible(true);
        setToolbarBackground(R.color.white);
        setToolbarTitle(R.string.message);
        setTitleTextSize(24);
        setTitleLeftMargin(0);

        setRefreshPadding(16, 0, 16, 0);

        boldToolbarTitle();
        getToolbar().getLeftTitleImage().setVisibility(View.GONE);
        getToolbar().getLeftImage().setVisibility(View.GONE);
        loadConversationsOnce();
    }

    /**
     * Starts true for each new instance and is cleared on the first load, so later visibility
     * changes or toolbar setups do not request again.
     */
    boolean needsLoad = true;

    private void loadConversationsOnce() {
        if (needsLoad) {
            needsLoad = false;
            presenter.requestStoragePermission();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.log("dev_converstaion", "user visible:" + (isVisibleToUser ? "yes" : "no"));
        if (isVisibleToUser) {
            // If the hint arrives before the presenter is set, nothing happens here and the load
            // waits for the call in initToolbar.
            if (presenter != null) {
                loadConversationsOnce();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userInfoChanged(UserInfoChangeEvent event) {
        // Only the logged-in user's id goes into the set, whichever user the event concerns.
        Set<Long> userIds = new HashSet<>();
        userIds.add(UserManager.getInstance().getUserInfo().userId);
        refreshUserConversations(userIds);
    }
}
