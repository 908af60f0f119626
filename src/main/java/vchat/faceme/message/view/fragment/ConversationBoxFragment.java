/*
 * Lounge variant of the conversation list. It turns on boxMode in initToolbar, keeps only
 * conversations the presenter marks as strangers, and builds its own empty view. It posts a badge
 * event on unread changes and refreshes rows when the current user's info changes. Its
 * conversation hooks do nothing.
 */
package vchat.faceme.message.view.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.brinotia.deercommon.ui.EmptyView;
import com.brinotia.deercommon.ui.FaceToolbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.callback.IRequestCallBack;
import vchat.common.event.ConversationListUnreadCountEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.manager.UserManager;
import vchat.faceme.message.R;

public class ConversationBoxFragment extends BaseConversationFragment implements IRequestCallBack {
    /**
     * Created once, on the first showEmptyView, and added to the base empty container.
     */
    EmptyView emptyView2;

    @Override
    public void showEmptyView() {
        final ViewGroup emptyView = getEmptyView();
        if (emptyView2 == null) {
            emptyView2 = new EmptyView(getContext());
            emptyView2.setImageResource(R.mipmap.contacts_detail_mis_profile);
            emptyView2.setHintText(getString(R.string.lounge_is_empty));
            emptyView.addView(emptyView2);
        }
        getRecyclerView().setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    void notifyUnreadCount() {
        //通知联系人未读数目
        ConversationListUnreadCountEvent messageBadge = new ConversationListUnreadCountEvent();
        EventBus.getDefault().post(messageBadge);
    }

    @Override
    public void initToolbar() {
        // onSetupViews calls initToolbar before loadConversations, so boxMode is already true when
        // the first results merge.
        updateScrollFlags(true);
        setToolbarTitle(R.string.lounge);
        setToolbarLeftIcon(R.color.common_text_color_main);
        setToolbarBackground(R.color.white);
        setRecyclerBackground(R.color.white);
        FaceToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) getContext()).finish();
                }
            });
        }
    }

    @Override
    void onConversationChanged(DisplayConversation conversation) {
    }

    @Override
    void onConversationHidden(DisplayConversation conversation) {
    }

    @Override
    void onConversationAdded(String targetId) {
    }

    @Override
    void onConversationMissing(String targetId) {
    }

    @Override
    void onConversationClicked(DisplayConversation conversation) {
        conversation.getTargetId();
    }

    @Override
    public boolean usesStatusBarPadding() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userInfoChanged(UserInfoChangeEvent event) {
        Set<Long> userIds = new HashSet<>();
        // Only the logged-in user's id is checked, so only rows involving that user are fetched
        // again.
        userIds.add(UserManager.getInstance().getUserInfo().userId);
        refreshUserConversations(userIds);
    }

    @Override
    ArrayList<DisplayConversation> filterConversations(ArrayList<DisplayConversation> data) {
        ArrayList<DisplayConversation> filterConversations = new ArrayList<>();
        for (DisplayConversation d : data) {
            // Keeps strangers only, the reverse of what the main list shows for new rows outside
            // box mode.
            if (presenter.isStranger(d)) {
                filterConversations.add(d);
            }
        }
        return filterConversations;
    }
}
