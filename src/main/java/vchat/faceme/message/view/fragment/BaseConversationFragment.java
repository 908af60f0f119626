/*
 * Shows a list of chat conversations, kept in the public `conversations` list, which backs the
 * adapter. When the IM login flag is set, the presenter loads the whole list. The subclass filter
 * then picks the rows to show, and a visitor-count request may put a visitor entry at index 0.
 * EventBus events, registered in onSetupViews and unregistered in onDestroy, trigger
 * single-conversation fetches. Those fetches go through loadConversation into upsertConversation,
 * which inserts, moves, replaces or drops a row depending on stranger status and boxMode. Lounge
 * and visitor entries are pseudo-rows that every target-id lookup skips.
 */
package vchat.faceme.message.view.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.analytics.Analytics;
import vchat.common.base.view.BaseCoordinatorListFragment;
import vchat.common.callback.IRequestCallBack;
import vchat.common.event.ConverMessageEvent;
import vchat.common.event.DeleteMsgEvent;
import vchat.common.event.DraftMsgEvent;
import vchat.common.event.GetMessageEvent;
import vchat.common.event.GroupChatInfoChangeEvent;
import vchat.common.event.GroupChatInfoRemoveEvent;
import vchat.common.event.ImServiceConnectChangeEvent;
import vchat.common.event.MessageCountEvent;
import vchat.common.event.ReadStatusEvent;
import vchat.common.event.RecallMessageEvent;
import vchat.common.event.RemoveBoxConversationEvent;
import vchat.common.event.RongyunDatabaseOpenedEvent;
import vchat.common.event.SendMessageEvent;
import vchat.common.event.UserChangeEvent;
import vchat.common.event.VisitorChangeEvent;
import vchat.common.event.VisitorRefreshEvent;
import vchat.common.greendao.im.ImInvisibleTipBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.LoungeConversation;
import vchat.common.im.bean.VisitorsConversation;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.model.MessageModleImpl;
import vchat.faceme.message.presenter.ConversationListPresenterImpl;
import vchat.faceme.message.provider.messageprovider.ConversationProvider;
import vchat.faceme.message.utily.ConversationItemHandler;
import vchat.faceme.message.view.adapter.ConversationListAdapter;
import vchat.faceme.message.view.iv.IVisitorsConversationView;

public abstract class BaseConversationFragment extends BaseCoordinatorListFragment<ConversationListPresenterImpl, ConversationListAdapter> implements IRequestCallBack, IVisitorsConversationView {
    /**
     * Rows in display order. While visitorShown is true, index 0 holds the visitor entry and real
     * conversations start at index 1. onSuccess replaces the whole list.
     */
    public ArrayList<DisplayConversation> conversations = new ArrayList<>();
    /**
     * Set once a list request has gone out, so a later connect event does not start a second load.
     */
    private boolean dataRequested = false;
    /**
     * Set through updateScrollFlags. When true, upsertConversation keeps strangers and ignores new
     * non-stranger conversations, and readStatusEvent stops reporting missing targets.
     */
    boolean boxMode = false;
    /**
     * Tracks whether index 0 is the visitor entry. Insert positions in upsertConversation and
     * showVisitorConversation depend on it.
     */
    boolean visitorShown = false;

    /**
     * Linear scan that returns the first index whose target id matches, or -1. Lounge and visitor
     * entries are skipped. For example, [visitor, A, B] searched for "B" gives 2.
     */
    private int findIndex(String targetId) {
        for (int i = 0; i < conversations.size(); i++) {
            DisplayConversation conversation = conversations.get(i);
            if (conversation instanceof LoungeConversation) {
                continue;
            }
            if (conversation instanceof VisitorsConversation) {
                continue;
            }
            if (conversations.get(i).getTargetId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An unknown id does nothing. A match redraws the whole adapter, then updates the badge and
     * the empty view.
     */
    private void removeConversation(String targetId) {
        if (adapter != null && conversations != null) {
            int index = findIndex(targetId);
            if (index != -1) {
                conversations.remove(index);
                adapter.notifyDataSetChanged();
                notifyUnreadCount();
                adjustPaddingForStatusBar();
            }
        }
    }

    @Override
    public void onSetupViews() {
        LogUtil.print((Object) "initFinish");
        // Every @Subscribe handler below depends on this registration, and onDestroy undoes it.
        EventBus.getDefault().register(this);
        conversations = new ArrayList<>();
        initToolbar();
        ((SimpleItemAnimator) getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        setLoadMoreEnabled(false);
        setRefreshEnabled(false);
        setAdapterClickListener((object, view, position) -> openConversation(conversations.get(position)));
        setAdapterLongClickListener((object, view, position) -> {
            final DisplayConversation conversation = conversations.get(position);
            // Lounge rows get no popup, and returning true consumes the long press.
            if (conversation instanceof LoungeConversation) {
                return true;
            }
            // The cover stays visible while the popup is open, and onDismiss hides it again.
            coverView.setVisibility(View.VISIBLE);
            ConversationItemHandler.showItemPopup(getActivity(), conversation, view, new ConversationItemHandler.IConversationItemHandle() {
                @Override
                public void onPin() {
                    presenter.pinConversation(conversation.getConversationType(), conversation.getTargetId());
                }

                @Override
                public void onDelete() {
                    // Deleting the visitor entry stores false under "isShowVisitorItem", so
                    // onUnreadCountChanged will not add it back. It then removes index 0, the only
                    // slot where showVisitorConversation puts it.
                    if (conversation instanceof VisitorsConversation) {
                        SPUtils.getInstance().put("isShowVisitorItem", false);
                        visitorShown = false;
                        EventBus.getDefault().post(new VisitorRefreshEvent());
                        conversations.remove(0);
                        adapter.notifyDataSetChanged();
                        adjustPaddingForStatusBar();
                        return;
                    }
                    // The row is removed locally before the presenter deletes it, so it disappears
                    // at once. In boxMode a RemoveBoxConversationEvent with the target id is also
                    // posted.
                    conversations.remove(conversation);
                    adapter.notifyDataSetChanged();
                    if (boxMode) {
                        RemoveBoxConversationEvent removeBoxConversationEvent = new RemoveBoxConversationEvent();
                        removeBoxConversationEvent.setTargetId(conversation.getTargetId());
                        EventBus.getDefault().post(removeBoxConversationEvent);
                    }
                    adjustPaddingForStatusBar();
                    presenter.deleteConversation(conversation.getConversationType(), conversation.getTargetId(), 0L);
                    EventBus.getDefault().post(new MessageCountEvent(0));
                }

                @Override
                public void onDismiss() {
                    coverView.setVisibility(View.GONE);
                }
            });
            return false;
        });
        LogUtil.debug("tomas_conversationlist", "init get data");
        adjustPaddingForStatusBar();
        // Does nothing while logged out. In that case onDataBaseOpened or a connect event starts
        // the load later.
        loadConversations();
    }

    @Override
    public void onRefresh() {
        LogUtil.debug("tomas_conversationlist", "refresh get data");
        loadConversations();
    }

    /**
     * Hides the empty view when the list is non-null and non-empty, or when the subclass disables
     * it through canShowEmptyView. The condition groups as (non-null && non-empty) ||
     * !canShowEmptyView().
     */
    public void adjustPaddingForStatusBar() {
        if (conversations != null && conversations.size() != 0 || !canShowEmptyView()) {
            ConversationProvider.getInstance().setBackground(true);
            getEmptyView().setVisibility(View.GONE);
        } else {
            showEmptyView();
            ConversationProvider.getInstance().setBackground(false);
        }
    }

    /**
     * Only requests while logged in. The result comes back to this fragment's onSuccess or
     * onFailure.
     */
    public void loadConversations() {
        LogUtil.debug("tomas_conversationlist", "ready to get data=>rongyun connected status:" + (RongyunUtily.loggedIn ? "conncected" : "not connected"));
        if (RongyunUtily.loggedIn) {
            dataRequested = true;
            presenter.loadConversationList((IRequestCallBack) this);
        }
    }
    public void reloadConversations() {
        loadConversations();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMessage(SendMessageEvent event) {
        updateConversation(event.message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteMsgEvent(DeleteMsgEvent event) {
        // The event's message key is matched against target ids. A matching row is fetched again
        // and kept in place, since refresh is false.
        int index = findIndex(event.getMessageKey());
        if (index != -1) {
            final DisplayConversation conversation = conversations.get(index);
            if (conversation instanceof LoungeConversation) {
                return;
            }
            if (conversation instanceof VisitorsConversation) {
                return;
            }
            loadConversation(conversation.getConversationType(), event.getMessageKey(),false);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getConverRecallMessage(ConverMessageEvent event) {
        //更新整个会话对象
        reloadConversationFromMessage(event.message);
    }

    //撤回操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRecallMessage(RecallMessageEvent event) {
        // Events without a message are ignored.
        DisplayMessage message = event.message;
        if (message != null) {
            //更新整个会话对象
            reloadConversationFromMessage(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupInfoChange(GroupChatInfoChangeEvent event) {
        // Each changed group id with a row gets an in-place fetch. Ids with no row are skipped.
        Set<Long> groupIdSets = event.getGroupIds();
        if (groupIdSets != null) {
            for (Long groupId : groupIdSets) {
                DisplayConversation conversation = findGroupConversation(groupId);
                if (conversation != null) {
                    loadConversation(DisplayConversation.DisplayConversationType.GROUP, conversation.getTargetId(),false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupRemove(GroupChatInfoRemoveEvent event) {
        Set<String> set = event.getRongyunGroupIds();
        if (set != null) {
            // Deletes through the message provider only. This handler does not touch the list.
            for (String groupId : set) {
                ProviderFactory.getInstance().getMessageProvider().deleteGroupConversation(groupId);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBaseOpened(RongyunDatabaseOpenedEvent event) {
        LogUtil.debug("tomas_conversationlist", "rongyun data open to get data");
        loadConversations();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImServiceConnectChangeEvent event) {
        // Status 2 loads only if no request has been sent yet. Any other status is just logged.
        if (event.status == 2) {
            LogUtil.debug("tomas_conversationlist", "rongyun status change=>status:connected");
            if (!dataRequested) {
                loadConversations();
            }
        } else {
            LogUtil.debug("tomas_conversationlist", "rongyun status change=>status:not connected");
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * The fresh list has no visitor entry, so visitorShown is reset. The count request that
     * follows answers in onUnreadCountChanged, which may insert the entry at index 0 again.
     */
    @Override
    public void onSuccess(Object object) {
        finishRefreshAndLoad();
        conversations = filterConversations((ArrayList<DisplayConversation>) object);
        visitorShown = false;
        LogUtil.debug("tomas_conversationlist", "conversation list get success => total counts:" + conversations.size());
        setListData(conversations);
        notifyUnreadCount();
        adjustPaddingForStatusBar();
        presenter.loadVisitorCount((IVisitorsConversationView) this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void otherUserInfoChanged(UserChangeEvent event) {
        if (conversations != null) {
            // Refreshes after a 500 ms delay. The Handler binds to the current thread's looper,
            // which is the main thread under this subscription mode.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshUserConversations(event.getUserIds());
                }
            }, 500);
        }
    }

    /**
     * Subclass hook that picks which loaded conversations appear.
     */
    abstract ArrayList<DisplayConversation> filterConversations(ArrayList<DisplayConversation> list);

    /**
     * Only sets boxMode.
     */
    public void updateScrollFlags(boolean  b){
        boxMode=b;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void readStatusEvent(ReadStatusEvent event) {
        // A row already at zero unread needs no fetch. An unknown target goes to
        // onConversationMissing, except in box mode.
        final String targetId = event.targetId;
        int index = findIndex(targetId);
        if (index != -1) {//已经存在
            if (conversations.get(index).getUnreadMessageCount() == 0) {
                return;
            }
        } else {
            if (!boxMode) {
                onConversationMissing(event.targetId);
            }
            return;
        }

        final DisplayConversation.DisplayConversationType type = event.conversationType;
        if (adapter != null && conversations != null) {
            // The index is looked up again inside the callback because the list can change before
            // it returns. The adapter position adds the header count.
            if (findIndex(targetId) != -1) {
                presenter.requestConversation(type, targetId, new IRequestCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        int i = findIndex(targetId);
                        if (i != -1) {
                            conversations.set(i, (DisplayConversation) object);
                            adapter.notifyItemChanged(i+adapter.getHeaderLayoutCount());
                            notifyUnreadCount();
                        }
                    }

                    @Override
                    public void onFailure(Object object) {

                    }
                });
            } else {
                notifyUnreadCount();
            }
        }
    }

    @Override
    public void onFailure(Object object) {
        LogUtil.debug("tomas_conversationlist", "conversation list get failed");
        finishRefreshAndLoad();
        adjustPaddingForStatusBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDraftMsgEvent(DraftMsgEvent event) {
        if (adapter != null && conversations != null) {
            int position = findIndex(event.targetId);
            if (position != -1) {
                // Rebinds the row at list index plus one, so its draft text is redrawn.
                adapter.notifyItemChanged(position+1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMsgListEvent(GetMessageEvent event) {
        // An empty or not-ready list gets a full reload instead of a single update.
        if (adapter == null || conversations == null || conversations.size() <= 0) {
            LogUtil.debug("tomas_conversationlist", "GetMessageEvent get data");
            reloadConversations();
        } else {
            // A handled event removes the conversation with the event's target id.
            if (event.handled) {
                removeConversation(event.getTargetId());
                return;
            }
            // Fetches the message's conversation and moves it to the top.
            updateConversation(event.displayMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//显示访客
    public void visitorChange(VisitorChangeEvent event) {
        // Turns the visitor flag back on before asking for counts, so onUnreadCountChanged can
        // show the entry.
        SPUtils.getInstance().put("isShowVisitorItem", true);
        presenter.loadVisitorCount((IVisitorsConversationView) this);
    }

    /**
     * Returns the first group row with this numeric id, or null. Only group rows reach getGroup().
     */
    private DisplayConversation findGroupConversation(long groupId) {
        int count = conversations.size();
        for (int i = 0; i < count; i++) {
            DisplayConversation conversation = conversations.get(i);
            if (conversation instanceof LoungeConversation) {//留言独立
                continue;
            }
            if (conversation instanceof VisitorsConversation) {//访客独立
                continue;
            }
            if (conversation.getConversationType() != DisplayConversation.DisplayConversationType.GROUP) {
                continue;
            }
            if (conversation.getGroup().getGroupId() == groupId) {
                return conversation;
            }
        }
        return null;
    }


    @Override
    public ConversationListAdapter createAdapter() {
        // The adapter gets the current list object.
        return new ConversationListAdapter(getContext(), conversations);
    }

    public void updateConversation(DisplayMessage displayMessage) {
        //单条消息更新
        if (displayMessage != null) {
            final DisplayMessage message = displayMessage;
            // refresh=true moves the conversation to the top once it loads.
            loadConversation(message.getConversationType(), message.getTargetId(),true);
        }
    }

    abstract void onConversationChanged(DisplayConversation conversation);

    abstract void onConversationHidden(DisplayConversation conversation);

    @Override
    protected ConversationListPresenterImpl createPresenter() {
        MessageModleImpl messageModle = new MessageModleImpl(getContext());
        return new ConversationListPresenterImpl(getActivity(), messageModle);
    }

    /**
     * Replaces the entry at index 0 when one is already shown, otherwise inserts one. For example,
     * after onSuccess [A,B] becomes [V,A,B].
     */
    private void showVisitorConversation(Long unreadCount, Long totalCount) {
        VisitorsConversation conversation = new VisitorsConversation();
        conversation.setUnReadMsgCount(unreadCount);
        conversation.setTotalMsgCount(totalCount);
        if (visitorShown && conversations.size() > 0) {
            conversations.set(0, conversation);
        } else {
            conversations.add(0, conversation);
        }
        ((ConversationListAdapter)adapter).setNewData(conversations);
        adapter.notifyDataSetChanged();
        visitorShown = true;
        adjustPaddingForStatusBar();
    }

    /**
     * Lounge rows open the message box route. Visitor rows log an analytics event and open the
     * visitor route. Every other row goes to the presenter and then the subclass hook.
     */
    public void openConversation(Object o) {
        final DisplayConversation conversation = (DisplayConversation) o;
        if (conversation instanceof LoungeConversation) {
            ARouter.getInstance().build("/message/conversation/messagebox").navigation();
        } else if (conversation instanceof VisitorsConversation) {
            Analytics.getInstance().trackEvent("31");
            ARouter.getInstance().build("/account/login/visitor").navigation(getContext());
        } else {
            presenter.openConversation(conversation);
            onConversationClicked(conversation);
        }
    }

    /**
     * A private row is fetched when its user id is in the set. A group row is fetched once per
     * matching member among its first five, so two matches cause two fetches.
     */
    protected void refreshUserConversations(Set<Long> userIds) {
        for (DisplayConversation conversation : conversations) {
            if (conversation instanceof LoungeConversation) {
                continue;
            }
            if (conversation instanceof VisitorsConversation) {
                continue;
            }
            if (conversation.getConversationType() == DisplayConversation.DisplayConversationType.PRIVATE) {
                //refresh user conversation
                final String targetId = conversation.getTargetId();
                UserBase base = conversation.getConversationUser();
                if (base != null) {
                    if (userIds.contains(base.getUserId())) {
                        loadConversation(DisplayConversation.DisplayConversationType.PRIVATE, targetId,false);
                    }
                }
                continue;
            }
            if (conversation.getConversationType() == DisplayConversation.DisplayConversationType.GROUP) {
                //check if any member in this group is refreshed
                final String targetId = conversation.getTargetId();
                GroupChatInfo group = conversation.getGroup();
                if (group != null && group.getMembers() != null) {
                    if (group.getMembers().size() > 0) {
                        int count = 0;
                        for (GroupChatMember member : (List<GroupChatMember>) group.getMembers()) {
                            if (userIds.contains(member.getUserId())) {
                                loadConversation(DisplayConversation.DisplayConversationType.GROUP, targetId,false);
                            }
                            // Post-increment: count is 0 to 4 over the first five members, so the
                            // loop breaks after the fifth.
                            if (count++ == 4) {//only check 5 members
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Fetches the conversation again and moves it to the top.
     */
    public void reloadConversationFromMessage(DisplayMessage message) {
        final DisplayMessage m = message;
        presenter.requestConversation(
                m.getConversationType(),
                m.getTargetId(),
                new IRequestCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        upsertConversation((DisplayConversation) object, true);
                    }

                    @Override
                    public void onFailure(Object object) {

                    }
                });
    }

    /**
     * Finds an existing row by target id, skipping pseudo-rows and empty ids. An existing stranger
     * outside box mode is dropped and passed to onConversationChanged. Other existing rows move to
     * the top when refresh is true, otherwise they are replaced in place. A new stranger is
     * prepended in box mode, otherwise passed on. A new non-stranger is inserted only outside box
     * mode.
     */
    public void upsertConversation(DisplayConversation displayConversation, boolean refresh) {
        if (adapter != null && conversations != null) {
            int i = 0;
            boolean exist = false;
            int conversationIndex = -1;
            while (i < conversations.size()) {
                DisplayConversation conversation = conversations.get(i);
                if (conversation instanceof LoungeConversation) {//留言独立
                    i++;
                    continue;
                }
                if (conversation instanceof VisitorsConversation) {//访客独立
                    i++;
                    continue;
                }
                if (!TextUtils.isEmpty(conversation.getTargetId()) && conversation.getTargetId().equals(displayConversation.getTargetId())) {
                    exist = true;
                    conversationIndex = i;
                    break;
                }
                i++;
            }
            boolean isStranger = presenter.isStranger(displayConversation);
            if (exist) {
                if (isStranger && !boxMode) {
                    conversations.remove(conversationIndex);
                    adapter.notifyDataSetChanged();
                    onConversationChanged(displayConversation);
                } else {
                    if (refresh) {
                        conversations.remove(conversationIndex);
                        // The top slot is index 1 when the visitor entry holds 0. For example,
                        // refreshing C in [V,A,B,C] gives [V,C,A,B].
                        if (visitorShown && conversations.size() > 0) {
                            conversations.add(1, displayConversation);
                        } else {
                            conversations.add(0, displayConversation);
                        }
                        int headCount = adapter.getHeaderLayoutCount();
                        // Every row from position 0 to the old position has shifted. With one
                        // header and old index 3, that is 5 items.
                        adapter.notifyItemRangeChanged(0, conversationIndex + 1 + headCount);
                    } else {
                        conversations.set(conversationIndex, displayConversation);
                        int headCount = adapter.getHeaderLayoutCount();
                        adapter.notifyItemChanged(conversationIndex + headCount);
                    }
                }
            } else {
                if (isStranger) {
                    if (boxMode) {
                        conversations.add(0, displayConversation);
                        ((ConversationListAdapter)adapter).setNewData(conversations);
                        adapter.notifyDataSetChanged();
                    } else {
                        onConversationChanged(displayConversation);
                    }
                } else {
                    if (!boxMode) {//只有列表才能收到新的conversation
                        if (visitorShown) {
                            conversations.add(1, displayConversation);
                        } else {
                            conversations.add(0, displayConversation);
                        }
                        ((ConversationListAdapter)adapter).setNewData(conversations);
                        adapter.notifyDataSetChanged();
                        onConversationAdded(displayConversation.getTargetId());
                    }
                }
            }
        }
        // Runs even when the adapter is null.
        adjustPaddingForStatusBar();
        notifyUnreadCount();
    }

    abstract void onConversationAdded(String targetId);

    abstract void onConversationMissing(String targetId);

    abstract void onConversationClicked(DisplayConversation conversation);

    public abstract void initToolbar();

    public abstract void showEmptyView();

    abstract void notifyUnreadCount();

    /**
     * A conversation whose last message is an invisible tip goes to onConversationHidden. One with
     * no message is ignored. Otherwise it is merged. A failure only updates the badge.
     */
    public void loadConversation(DisplayConversation.DisplayConversationType type, String targetId, boolean refresh) {
        presenter.requestConversation(type, targetId, new IRequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                DisplayConversation conversation = ((DisplayConversation) object);
                DisplayMessage message = conversation.getMessage();
                if (message != null) {
                    if (message.getContent() instanceof ImInvisibleTipBean) {
                        onConversationHidden((DisplayConversation) object);
                    } else {
                        upsertConversation((DisplayConversation) object, refresh);
                    }
                }
            }

            @Override
            public void onFailure(Object object) {
                notifyUnreadCount();
            }
        });
    }

    /**
     * Subclasses return false to keep the empty view hidden.
     */
    protected boolean canShowEmptyView() {
        return true;
    }

    /**
     * The second value is the unread count and the sum is the total. The entry appears only when
     * the flag (default true) is set and the sum is above 0. For example, (3,2) shows unread 2 and
     * total 5.
     */
    @Override
    public void onUnreadCountChanged(Pair<Long, Long> pair) {
        LogUtil.info("lena", "unread==" + String.valueOf(pair.getSecond()) + "---" + String.valueOf(pair.getFirst()));
        boolean needShowVisitor = SPUtils.getInstance().getBoolean("isShowVisitorItem", true);
        Long trueUnReadCount = pair.getSecond() + pair.getFirst();
        if (needShowVisitor && trueUnReadCount > 0) {
            showVisitorConversation(pair.getSecond(), pair.getSecond() + pair.getFirst());
        }
    }


}
