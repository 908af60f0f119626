/*
 * Shows group members in a grid of five columns, with a "more" label that opens the group member
 * screen. setData refills the grid's list in place and refreshes the adapter. setGroupId and
 * setSelectedMembers store what the "more" click sends, and both return this so calls can be
 * chained. The group id is also passed on to the adapter.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vchat.faceme.message.R;
import vchat.faceme.message.bean.MemberInfo;
import vchat.faceme.message.view.adapter.GroupMembersAdapter;

public class ItemMembers extends LinearLayout {

    @BindView(2131428177)
    RecyclerView recyclerView;

    private GroupMembersAdapter membersAdapter;

    private List<MemberInfo> members = new ArrayList<>();
    /**
     * Kept apart from members: the "more" route gets this list, not the one shown in the grid.
     */
    private List<MemberInfo> selectedMembers = new ArrayList<>();

    @BindView(2131428042)
    TextView more;

    private long groupId;

    public ItemMembers(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_item_members, this);
        ButterKnife.bind(this);
        // Five columns, so for example 12 members fill three rows of 5, 5 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(layoutManager);
        membersAdapter = new GroupMembersAdapter(members);
        recyclerView.setAdapter(membersAdapter);
    }

    /**
     * The Serializable cast holds because selectedMembers is always the ArrayList created above,
     * since setSelectedMembers only copies items into it.
     */
    @OnClick(2131428042)
    public void onViewClicked() {
        Postcard postcard = ARouter.getInstance().build("/message/group_member");
        postcard.withLong("group_chat_groupid", groupId);
        postcard.withSerializable("group_members", (Serializable) selectedMembers);
        postcard.navigation();
    }

    /**
     * Copies into the existing list rather than replacing it, because the adapter keeps a
     * reference to that list. A null infoList makes addAll throw.
     */
    public void setData(List<MemberInfo> infoList) {
        this.members.clear();
        this.members.addAll(infoList);
        membersAdapter.notifyDataSetChanged();
    }

    public ItemMembers(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemMembers setSelectedMembers(List<MemberInfo> infos) {
        this.selectedMembers.clear();
        this.selectedMembers.addAll(infos);
        return this;
    }

    public ItemMembers(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //为 true 时隐藏“更多”按钮
    public ItemMembers setMoreVisible(boolean visible) {
        if (visible) {
            more.setVisibility(GONE);
        } else {
            more.setVisibility(VISIBLE);
        }
        return this;
    }

    /**
     * Until this is called, the "more" route sends a group id of 0.
     */
    public ItemMembers setGroupId(long groupId) {
        this.groupId = groupId;
        membersAdapter.setGroupId(groupId);
        return this;
    }
}
