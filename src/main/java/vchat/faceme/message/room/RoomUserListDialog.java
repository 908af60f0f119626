/*
 * Lists room users in a bottom dialog through a BaseQuickAdapter, with paging driven by the host.
 * The constructor hands the first page to the adapter. Scrolling to the end fires onLoadMore on
 * the listener; the host then passes the next page to appendUsers and calls finishRefresh to stop
 * the loading footer. Row taps, avatar taps and approve taps go to IRoomUserDialog with the row's
 * RoomUser and adapter position. Host-hint settings are read each time a row is bound.
 */
package vchat.faceme.message.room;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brinotia.deercommon.ui.EmptyView;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import vchat.common.entity.RoomUser;
import vchat.faceme.message.R;

public class RoomUserListDialog extends AppCompatDialog {
    RecyclerView        userList;
    AppCompatImageView  closeBtn;
    Adapter             adapter;
    IRoomUserDialog     listener;
    SmartRefreshLayout  refreshLayout;
    List<RoomUser>      users;
    EmptyView           emptyView;

    /**
     * Both host-hint fields are read in convert, so they affect only rows bound after they are
     * set; set them before show() for the first page. With the defaults false and 0, no row shows
     * the hint.
     */
    boolean showHostHint = false;
    long    hostUserId   = 0;

    /**
     * users becomes the adapter's data; initView runs here, before any setListener call, which is
     * why every handler looks up listener when the event fires.
     */
    protected RoomUserListDialog(Context context, List<RoomUser> users) {
        super(context, R.style.CommonBottomDialogTheme);
        this.users = users;
        initView(context);
    }

    /**
     * Must run after the adapter is created in initView; the adapter shows this view in place of
     * rows when its data is empty. The hint string comes from the application context through
     * KlCore.
     */
    private void initEmptyView() {
        emptyView = new EmptyView(getContext());
        emptyView.setImageResource(R.mipmap.room_no_member);
        emptyView.setHintText(KlCore.getContext().getString(R.string.no_member_for_invitation));
        emptyView.setGravity(Gravity.CENTER);
        adapter.setEmptyView(emptyView);
    }

    public void setHostUserId(long userId) {
        this.hostUserId = userId;
    }

    public void setShowHostHint(boolean showHostHint) {
        this.showHostHint = showHostHint;
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_roomuser);
        userList = findViewById(R.id.user_list);
        closeBtn = findViewById(R.id.close_btn);
        refreshLayout = findViewById(R.id.refreshlayout);

        // Same window setup as the detail dialog: bottom-anchored, full width, height fitted to
        // content.
        Window          window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        adapter = new Adapter(R.layout.item_roomuser, users);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        userList.setLayoutManager(manager);
        userList.setAdapter(adapter);
        initEmptyView();

        // Pull-to-refresh is off and only load-more is enabled, so the list only grows; the footer
        // keeps spinning until finishRefresh is called.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                if (listener != null) listener.onLoadMore();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                if (listener != null) {
                    // getItem maps the tapped adapter position back to its RoomUser in the current
                    // data.
                    RoomUser user = adapter.getItem(position);
                    listener.onUserClick(user, position);
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The parameter named adapter hides the field, hence the qualified
                // RoomUserListDialog.this.adapter. Only the avatar and approve ids are dispatched,
                // matching the two child views registered in convert.
                if (listener != null && view.getId() == R.id.user_avatar) {
                    RoomUser user = RoomUserListDialog.this.adapter.getItem(position);
                    listener.onAvatarClick(user, position);
                } else if (listener != null && view.getId() == R.id.user_approve) {
                    RoomUser user = RoomUserListDialog.this.adapter.getItem(position);
                    listener.onApprove(user, position);
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Ends only the load-more animation; refresh is disabled, so there is no pull-refresh to
     * finish.
     */
    public void finishRefresh() {
        refreshLayout.finishLoadMore();
    }

    public void setListener(IRoomUserDialog listener) {
        this.listener = listener;
    }

    /**
     * Appends after the existing rows without checking for repeats, so a user present in two pages
     * appears twice.
     */
    public void appendUsers(List<RoomUser> newUsers) {
        adapter.addData(newUsers);
    }

    class Adapter extends BaseQuickAdapter<RoomUser, BaseViewHolder> {
        public Adapter(int layoutResId, @Nullable List<RoomUser> data) {
            super(layoutResId,
                  data);
        }

        /**
         * Runs for each bound row, including recycled holders, so each toggled view is set in both
         * branches to clear the previous row's state. The header shows for isHeaderUser, the host
         * hint needs showHostHint and a matching user id, and approve shows only for
         * isApproveUser.
         */
        @Override
        protected void convert(BaseViewHolder helper, RoomUser item) {
            TextView helperTextView = helper.getView(R.id.header);
            FaceImageView avatar = helper.getView(R.id.user_avatar);
            TextView nameText = helper.getView(R.id.user_name);
            ImageView vipIcon = helper.getView(R.id.user_vip);
            LinearLayout attrLayout = helper.getView(R.id.user_attr_layout);
            AppCompatImageView sexIcon = helper.getView(R.id.user_sex_icon);
            TextView ageText = helper.getView(R.id.user_age);
            TextView signText = helper.getView(R.id.user_sign);
            Button approveButton = helper.getView(R.id.user_approve);
            TextView hostHintText = helper.getView(R.id.host_hint);

            // Registers the child views whose taps are routed to onItemChildClick.
            helper.addOnClickListener(R.id.user_avatar);
            helper.addOnClickListener(R.id.user_approve);

            if (item.isHeaderUser()) {
                helperTextView.setVisibility(View.VISIBLE);
                helperTextView.setText(item.getHeader());
            } else {
                helperTextView.setVisibility(View.GONE);
            }

            if (showHostHint && hostUserId == item.getUserId()) {
                hostHintText.setVisibility(View.VISIBLE);
            } else {
                hostHintText.setVisibility(View.GONE);
            }

            avatar.loader().placeholder(R.drawable.default_avatar).load(item.getThumbnailAvatar());
            nameText.setText(item.getNickname());
            if (item.getVip() == 0) {
                nameText.setTextColor(0xff131415);
                vipIcon.setVisibility(View.GONE);
            } else {
                nameText.setTextColor(0xfffd4109);
                vipIcon.setVisibility(View.VISIBLE);
            }
            // Signatures are always hidden in this list, unlike the detail dialog.
            signText.setVisibility(View.GONE);

            // Same rules as the detail dialog: only sex 1 is styled male, and a null or 0 age
            // shows "0".
            if (item.getSex() == 1) {
                attrLayout.setBackgroundResource(R.drawable.recommend_user_attr_male_bg);
                sexIcon.setImageResource(R.mipmap.ic_male);
            } else {
                attrLayout.setBackgroundResource(R.drawable.recommend_user_attr_female_bg);
                sexIcon.setImageResource(R.mipmap.ic_female);
            }

            if (item.getAge() == null || item.getAge() == 0) {
                ageText.setText("0");
            } else {
                ageText.setText(String.valueOf(item.getAge()));
            }

            if (item.isApproveUser()) {
                approveButton.setVisibility(View.VISIBLE);
            } else {
                approveButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Package-private, so only classes in this package can implement it; pos is the adapter
     * position of the row involved.
     */
    interface IRoomUserDialog {
        void onLoadMore();

        void onApprove(RoomUser user, int pos);

        void onUserClick(RoomUser user, int pos);

        void onAvatarClick(RoomUser user, int pos);
    }
}
