/*
 * Shows a vertical, selectable list of online users and lets the viewer send one request to every
 * checked user; after that the list becomes shortcuts to conversations. showOnlineUsers stores the
 * lure id, marks every user selected and hands the list to the inner adapter. Until a request goes
 * out, taps toggle selection. collectSelected rebuilds the shared selectedUsers list from the
 * adapter's data and is called from both the tap handler and the send button. The requestSent flag
 * changes what a tap does and how the adapter draws rows, so the adapter is refreshed whenever it
 * flips.
 */
package vchat.common.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import vchat.common.R;
import vchat.common.constant.Values;
import vchat.common.entity.LureInfo;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;
import vchat.common.widget.dialog.OnlineItemDecoration;

public class OnlineListView extends FrameLayout {

    /**
     * Receives the request; while it is null the send button does nothing, not even the toast.
     */
    private Listener listener;
    /**
     * Read by the adapter at bind time, so set it before data is shown or refresh the adapter
     * afterwards.
     */
    private boolean recommend;
    /**
     * Passed back to the listener as given; null until showOnlineUsers runs.
     */
    private String lureId;
    /**
     * Owned by this view and rewritten by collectSelected; the listener is handed this same
     * instance rather than a copy.
     */
    private List<LureInfo.OnlineUser> selectedUsers;
    private Adapter adapter;
    /**
     * Set only by the send button and read by both the tap handler and the adapter; nothing in
     * this class sets it back to false.
     */
    private boolean requestSent;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public OnlineListView(@NonNull Context context) {
        this(context, null);
    }

    public OnlineListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OnlineListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With this view as the parent the layout is attached directly, so root is this view
        // itself.
        View root = inflate(getContext(), R.layout.view_online_list_layout, this);
        // Created before the click handlers are registered, since both of them call
        // collectSelected.
        selectedUsers = new ArrayList<>();
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        AppCompatTextView sendVideoCall = root.findViewById(R.id.send_video_call);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new OnlineItemDecoration(DensityUtil.dpToPx(getContext(), 6.0F)));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        sendVideoCall.setOnClickListener(v -> {
            // Recomputed on every press so the request matches the current check marks even if no
            // row was tapped; e.g. three users just shown are all preselected, so all three are
            // sent.
            collectSelected(adapter.getData());
            // With no user selected the press is silently ignored.
            if (listener != null && selectedUsers.size() > 0) {
                ToastUtil.showToastMessage(getContext().getString(R.string.your_request_already_sent));
                listener.onRequest(lureId, selectedUsers);
                requestSent = true;
                // Hiding the button prevents a second send, and the full refresh redraws every row
                // in the post-request style with the chat icon and no check mark.
                sendVideoCall.setVisibility(GONE);
                adapter.notifyDataSetChanged();
            }
        });

        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            if (requestSent) {
                // after the request is sent, a tap opens the conversation with that user
                Postcard postcard =
                        ARouter.getInstance().build("/message/conversation/detail");
                // The tapped user's RyId becomes the conversation target, and the conversation
                // type comes from Values.
                postcard.withString("targetId", ((LureInfo.OnlineUser) quickAdapter.getItem(position)).getRyId());
                postcard.withInt("type", Values.CONVERSATION_TYPE);
                postcard.navigation(getContext());
            } else {
                LureInfo.OnlineUser onlineUser = ((LureInfo.OnlineUser) quickAdapter.getItem(position));
                // Only the tapped user changes; the full refresh then redraws every row.
                onlineUser.setSelected(!onlineUser.isSelected());
                this.adapter.notifyDataSetChanged();
                // The button stays enabled only while at least one user is checked; e.g.
                // unchecking the last of two selected users disables it.
                if (collectSelected(this.adapter.getData())) {
                    sendVideoCall.setEnabled(true);
                } else {
                    sendVideoCall.setEnabled(false);
                }
            }
        });
    }

    /**
     * Every incoming user object is marked selected before display, overwriting its previous
     * state, so the list always starts fully checked.
     */
    public void showOnlineUsers(List<LureInfo.OnlineUser> onlineUsers, String lureId) {
        this.lureId = lureId;
        for (LureInfo.OnlineUser user : onlineUsers) {
            user.setSelected(true);
        }
        adapter.setNewData(onlineUsers);
    }

    /**
     * Clears and refills selectedUsers in adapter order and reports whether anything is selected;
     * empty data yields false.
     */
    private boolean collectSelected(List<LureInfo.OnlineUser> data) {
        selectedUsers.clear();
        for (LureInfo.OnlineUser onlineUser : data) {
            if (onlineUser.isSelected()) {
                selectedUsers.add(onlineUser);
            }
        }
        return selectedUsers.size() > 0;
    }

    /**
     * Reads the outer recommend and requestSent fields on every bind, so a mode change reaches the
     * screen only through notifyDataSetChanged.
     */
    private class Adapter extends BaseQuickAdapter<LureInfo.OnlineUser, BaseViewHolder> {

        public Adapter() {
            super(R.layout.item_oncline_list_layout);
        }

        @Override
        protected void convert(BaseViewHolder helper, LureInfo.OnlineUser item) {
            LinearLayout rootView = helper.getView(R.id.root_view);
            ImageView selectIconView = helper.getView(R.id.selected);
            UserAvatarView avatarView = helper.getView(R.id.avatar);
            ImageView toChatView = helper.getView(R.id.to_chat);
            UserNameView nameView = helper.getView(R.id.name);

            // Recommend mode uses the light background selector with white names; otherwise the
            // standard selector with dark names.
            if (OnlineListView.this.recommend) {
                rootView.setBackground(ContextCompat
                        .getDrawable(OnlineListView.this.getContext(), R.drawable.common_selector_light_list_bg));
                nameView.setTextColor(ContextCompat
                        .getColor(OnlineListView.this.getContext(), R.color.common_white));
            } else {
                rootView.setBackground(ContextCompat
                        .getDrawable(OnlineListView.this.getContext(), R.drawable.common_selector_list_bg));
                nameView.setTextColor(ContextCompat
                        .getColor(OnlineListView.this.getContext(), R.color.common_color_212121));
            }

            // After the request every row is drawn selected with the chat icon, whatever its own
            // flag; before it, the row highlight follows the item's selection.
            if (requestSent) {
                toChatView.setVisibility(VISIBLE);
                selectIconView.setVisibility(GONE);
                rootView.setSelected(true);
            } else {
                toChatView.setVisibility(GONE);
                selectIconView.setVisibility(VISIBLE);
                rootView.setSelected(item.isSelected());
            }

            // The check mark still tracks the item even while it is hidden.
            selectIconView.setSelected(item.isSelected());

            avatarView.setUser2(item, DensityUtil.dpToPx(mContext, 4.0F));

            nameView.setText(item.getNickname());

        }
    }

    /**
     * Called once per accepted send press with the stored lure id and the non-empty selection.
     */
    public interface Listener {
        void onRequest(String lureId, List<LureInfo.OnlineUser> onlineUsers);
    }
}
