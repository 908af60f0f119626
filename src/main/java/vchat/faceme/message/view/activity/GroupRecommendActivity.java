/*
 * Shows a vertical list of recommended groups, loaded by the presenter for the label ids passed in
 * the intent, and lets the user join a group or open its conversation. initContent builds the
 * list, wires both click handlers and asks the presenter to load. The presenter's callbacks
 * showRecommendGroups and markGroupJoined change the shared groups list in place and then refresh
 * the whole adapter. Each entry's isIn flag decides whether a tap joins the group or opens its
 * conversation.
 */
package vchat.faceme.message.view.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.entity.response.RecommendGroup;
import vchat.common.mvp.ExecPresenter;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;
import vchat.faceme.message.contract.GroupRecommendContract;
import vchat.faceme.message.presenter.GroupRecommendPresenter;
import vchat.faceme.message.view.adapter.RecommendGroupAdapter;

public class GroupRecommendActivity extends TitleBaseActivity<GroupRecommendPresenter> implements GroupRecommendContract.View {
    private RecommendGroupAdapter adapter;

    /**
     * Backing list shared with the adapter. The shown code only clears and refills it, never
     * reassigns it, so the adapter always sees the current contents.
     */
    private List<RecommendGroup> groups = new ArrayList<>();

    @BindView(R2.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected int getStatusBarColor() {
        // Switches the status bar to light mode as a side effect before returning the white color
        // resource.
        StatusBarUtil.setLightMode(this);
        return R.color.common_white;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_group_recommend;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        getToolbar().setTitle("Group Recommended");
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // The adapter keeps a reference to groups; showRecommendGroups and markGroupJoined
        // change this list and then notify the adapter.
        adapter = new RecommendGroupAdapter(groups);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only the join button is handled, and entries with missing data are skipped. An entry
            // whose isIn is anything other than 1 (for example 0) asks the presenter to join by
            // group id. An entry with isIn 1 opens the group conversation instead, keyed by its
            // Rongyun group id.
            if (view.getId() == R.id.join) {
                if (groups == null  ||
                        groups.get(position) == null
                        || groups.get(position).getGroupInfo() == null) {
                    return;
                } else if (groups.get(position).getIsIn() != 1) {
                    presenter.joinGroup(groups.get(position).getGroupInfo().getGroupId());
                } else {
                    ARouter.getInstance()
                            .build("/message/groupconversation/detail")
                            .withString("targetId", groups.get(position).getGroupInfo().getRongyunGroupId())
                            .navigation();
                }
            }
        });

        // Tapping the row itself navigates only for groups already joined (isIn 1). Other rows,
        // and entries without group info, ignore the tap.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (groups == null ||
                    groups.get(position) == null
                    || groups.get(position).getIsIn() != 1 || groups.get(position).getGroupInfo() == null) {
                return;
            } else {
                ARouter.getInstance()
                        .build("/message/groupconversation/detail")
                        .withString("targetId", groups.get(position).getGroupInfo().getRongyunGroupId())
                        .navigation();
            }
        });
        recyclerView.setAdapter(adapter);

        // Label ids chosen in InterestActivity arrive as an integer list. A missing extra becomes
        // an empty array, so the presenter is still asked to load.
        ArrayList<Integer> selected = getIntent().getIntegerArrayListExtra("group_chat_groupid");
        Integer[] labelIds = selected == null ? new Integer[0] : selected.toArray(new Integer[0]);

        presenter.loadRecommendGroups(labelIds);
    }

    @Override
    public void showRecommendGroups(List<RecommendGroup> list) {
        // Replaces the contents in place rather than assigning a new list, because the adapter
        // holds this exact list object.
        this.groups.clear();
        groups.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields to this activity's views once the base onCreate has returned.
        ButterKnife.bind(this);
    }

    @Override
    public void endExec(ExecPresenter.Exec<?> exec) {

    }

    @Override
    public void beginExec(ExecPresenter.Exec<?> exec) {

    }

    @Nullable
    @Override
    protected GroupRecommendPresenter createPresenter() {
        return new GroupRecommendPresenter();
    }

    @Override
    public void markGroupJoined(long groupId) {
        // Every entry with the matching group id gets isIn set to 1, so duplicates are all
        // updated. The whole list is then redrawn, and later taps on those entries navigate
        // instead of joining.
        for(int i = 0; i < groups.size(); i++) {
            if (groups.get(i) != null && groups.get(i).getGroupInfo() != null
                    && groups.get(i).getGroupInfo().getGroupId() == groupId) {
                groups.get(i).setIsIn(1);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
