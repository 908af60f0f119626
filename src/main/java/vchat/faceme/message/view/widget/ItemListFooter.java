/*
 * Footer view for a conversation list with two sections: a horizontal row of conversations that
 * can be opened or dismissed, and a vertical list of recommended groups loaded once during
 * construction. Both adapters wrap this view's own lists, so every change edits conversations or
 * recommendGroups in place and then notifies the matching adapter. Every constructor calls init,
 * which inflates the layout, binds the views, wires the click handlers and starts the group
 * request, whose result comes back through RxTools2Kt.subscribe callbacks. A section is hidden
 * once its list becomes empty.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.response.RecommendGroup;
import vchat.common.entity.response.RecommendGroupResponse;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.FriendAdapter;
import vchat.faceme.message.view.adapter.RecommendGroupAdapter;

public class ItemListFooter extends LinearLayout {


    @BindView(2131428177)
    RecyclerView recyclerView;

    private FriendAdapter friendAdapter;

    //会话列表
    private List<DisplayConversation> conversations = new ArrayList<>();

    //推荐加入的群组
    List<RecommendGroup> recommendGroups = new ArrayList<>();

    /**
     * Built in init over recommendGroups itself, so after that list is edited in place,
     * notifyDataSetChanged is enough to refresh it.
     */
    RecommendGroupAdapter recommendGroupAdapter;

    @BindView(2131428170)
    RecyclerView recommendRecycler;

    @BindView(2131427923)
    LinearLayout layoutFriend;

    @BindView(2131427924)
    LinearLayout layoutGroup;

    /**
     * Optional: when it is null, tapping close still removes the conversation from the footer, but
     * no one outside is told.
     */
    private DeleteListener deleteListener;

    public ItemListFooter(Context context) {
        super(context);
        init(context);
    }

    /**
     * execute asks the group chat provider for recommended groups; onSuccess copies a non-empty
     * result into the existing list with clear then addAll, keeping the list the adapter holds,
     * and shows the group section. An empty or null groups list hides the section, and a null
     * response leaves everything as it was.
     */
    private void getRecommendGroup() {
        RxTools2Kt.subscribe(new IExec<RecommendGroupResponse>() {
            @Override
            public RecommendGroupResponse execute() throws Exception {
                return ProviderFactory.getInstance().getGroupChatProvider().getRecommendGroups(null, false);
            }

            @Override
            public void onSuccess(RecommendGroupResponse recommendGroupResponse) {
                if (null != recommendGroupResponse) {
                    if (null != recommendGroupResponse.groups && !recommendGroupResponse.groups.isEmpty()) {
                        recommendGroups.clear();
                        recommendGroups.addAll(recommendGroupResponse.groups);
                        recommendGroupAdapter.notifyDataSetChanged();
                        layoutGroup.setVisibility(VISIBLE);
                    } else {
                        layoutGroup.setVisibility(GONE);
                    }
                }

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }

    /**
     * True when either list has an item; for example, zero conversations and three recommended
     * groups gives true.
     */
    public boolean getShown() {
        return conversations.size() > 0 || recommendGroups.size() > 0;
    }

    public void setOnDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Order matters: inflate must come before ButterKnife.bind, which looks the bound fields up in
     * the inflated children, and bind must come before any use of recyclerView or
     * recommendRecycler, which are null until then.
     */
    private void init(Context context) {
        inflate(context, R.layout.conversation_footer, this);
        ButterKnife.bind(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        friendAdapter = new FriendAdapter(conversations);
        friendAdapter.openLoadAnimation();
        // Only a tap on the close child does anything. The listener is called first, while the
        // conversation is still in the list, and the row is removed after that.
        friendAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Ignores out-of-range positions and null entries, for example position 3 when only
            // two conversations remain.
            if (conversations == null || conversations.size() <= position || position < 0 || null == conversations.get(position)) {
                return;
            }
            if (view.getId() == R.id.close) {
                if (deleteListener != null) {
                    deleteListener.onDelete(conversations.get(position));
                }
                removeConversation(position);
            }
        });
        // A tap opens the conversation detail route with the targetId and needautoaddfriend set to
        // true, records the user source, and then drops the row from the footer.
        friendAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (conversations == null || conversations.size() <= position || position < 0 || null == conversations.get(position)) {
                return;
            }
            DisplayConversation displayConversation = conversations.get(position);
            Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
            postcard.withString("targetId", displayConversation.getTargetId()).withBoolean("needautoaddfriend", true);
            postcard.navigation();
            sendFriendRequest(displayConversation);
            removeConversation(position);
        });
        recyclerView.setAdapter(friendAdapter);


        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        recommendRecycler.setLayoutManager(layoutManager2);
        recommendGroupAdapter = new RecommendGroupAdapter(recommendGroups);

        // For the join child, a group with getIsIn() equal to 1 and non-null group info opens its
        // group conversation. Any other group is entered through the provider and is removed from
        // the list if that succeeds. A position past the end only refreshes the adapter.
        recommendGroupAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.join) {
                if (recommendGroups != null && recommendGroups.size() > position) {
                    if (recommendGroups != null && null != recommendGroups.get(position) && recommendGroups.get(position).getIsIn() == 1 && recommendGroups.get(position).getGroupInfo() != null) {
                        Postcard postcard = ARouter.getInstance().build("/message/groupconversation/detail");
                        postcard.withString("targetId", recommendGroups.get(position).getGroupInfo().getRongyunGroupId());
                        postcard.navigation();
                    } else {
                        RxTools2Kt.subscribe(new IExec<Object>() {
                            @Override
                            public Object execute() throws Exception {
                                ProviderFactory.getInstance().getGroupChatProvider().directEnterGroup(null, recommendGroups.get(position).getGroupInfo().getGroupId());
                                return null;
                            }

                            @Override
                            public void onSuccess(Object o) {
                                // The size is checked again here because the list can change
                                // between the tap and the end of the request.
                                if (null != recommendGroups && recommendGroups.size() > position) {
                                    recommendGroups.remove(position);
                                    recommendGroupAdapter.notifyDataSetChanged();
                                    if (recommendGroups.isEmpty()) {
                                        layoutGroup.setVisibility(GONE);
                                    }
                                }

                            }

                            @Override
                            public void onError(@NotNull LocaleException e) {
                                CommonToast.show(e.getMessage());
                            }
                        });
                    }
                } else {
                    recommendGroupAdapter.notifyDataSetChanged();
                }
            }
        });
        recommendRecycler.setAdapter(recommendGroupAdapter);
        getRecommendGroup();
    }


    public ItemListFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemListFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Saves the value 4 as the source of the conversation's user through the relation provider. A
     * conversation without a user is skipped.
     */
    private void sendFriendRequest(DisplayConversation displayConversation) {
        UserBase userBase = displayConversation.getConversationUser();
        if (userBase != null) {
            ProviderFactory.getInstance().getRelationProvider().saveUserSource(userBase.getUserId(), 4);
        }
    }

    /**
     * notifyItemRemoved updates only the removed row instead of reloading the list. The position
     * must be valid, and both callers check it before calling this method.
     */
    private void removeConversation(int position) {
        conversations.remove(position);
        friendAdapter.notifyItemRemoved(position);
        if (conversations.isEmpty()) {
            layoutFriend.setVisibility(GONE);
        }
    }

    public interface DeleteListener {
        void onDelete(DisplayConversation conversation);
    }
}
