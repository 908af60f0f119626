/*
 * Page listing recommended users for one category, taken from the fragment arguments, with pull to
 * refresh and load more requested from the presenter. Both kinds of load share the isLoading flag,
 * which showUsers and onLoadFailed clear. Row clicks open a user's detail and child clicks open a
 * conversation, each logged with the category tag. The adapter reports each bound user through
 * onUserBind; users seen while the page is visible are queued once and sent to analytics in
 * batches of 50, or whatever is queued when the page is hidden.
 */
package vchat.contacts.recommended;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.ui.EmptyView;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import vchat.common.analytics.Analytics;
import vchat.common.constant.Values;
import vchat.common.entity.RecommendCategory;
import vchat.common.entity.RecommendUser;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.ForegroundFragment;
import vchat.contacts.R;
import vchat.contacts.recommended.adapter.TagRecommendedAdapter;
import vchat.contacts.recommended.contract.TagRecommendedContract;

public class TagRecommendFragment extends ForegroundFragment<TagRecommendedContract.Presenter> implements TagRecommendedContract.View, TagRecommendedAdapter.ITagUserReport {
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TagRecommendedAdapter adapter;
    /**
     * Null if the arguments lack one; click handlers and logging read its tag.
     */
    RecommendCategory category;
    // users shown since the last report, sent in batches
    Set<RecommendUser> pendingReportUsers;
    // every user ever queued, so each one is reported only once
    Set<RecommendUser> allReportedUsers;
    EmptyView emptyView;
    /**
     * True from a load request until showUsers or onLoadFailed, so pulls made meanwhile start no
     * second request.
     */
    boolean isLoading = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tagrecommended;
    }

    @Override
    protected TagRecommendedContract.Presenter createPresenter() {
        return new TagRecommendedPresenter();
    }

    /**
     * With rows already shown it asks for the next page; with none it falls back to a full
     * refresh, since there is nothing to append to.
     */
    private void loadMore() {
        emptyView.setVisibility(View.GONE);

        if (!isLoading) {
            if (adapter.getData() != null && adapter.getData().size() > 0) {
                presenter.loadUsers(false, category);
                isLoading = true;
            } else {
                refreshData();
            }

        }


    }

    private void refreshData() {
        emptyView.setVisibility(View.GONE);

        if (!isLoading) {
            presenter.loadUsers(true, category);
            isLoading = true;
        }
    }

    /**
     * Sends all pending users as one JSON list in a single event; callers clear the set
     * afterwards.
     */
    private void reportPendingUsers() {
        if (pendingReportUsers != null && pendingReportUsers.size() > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("users", GsonUtil.toJson(pendingReportUsers));
            Analytics.getInstance().trackEventWithAction("27", "report", params);
        }
    }

    protected void updateEmptyView() {
        if (adapter.getData() != null && adapter.getData().size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A failed load keeps the current rows; the empty view appears only if there were none.
     */
    @Override
    public void onLoadFailed() {
        isLoading = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        updateEmptyView();
    }

    protected TagRecommendedAdapter createAdapter() {
        return new TagRecommendedAdapter(getItemLayoutRes());
    }

    protected int getItemLayoutRes() {
        return R.layout.item_tagrecommenduser;
    }

    protected void setupChildClickListener() {
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The row is cast to RecommendUser and read through its UserBase type; the
            // conversation is addressed by the user's RyId, not the numeric user id.
            UserBase user = (RecommendUser) adapter.getData().get(position);
            if (user != null) {
                Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                postcard.withString("targetId", user.getRyId());
                postcard.withInt("type", Values.CONVERSATION_TYPE);
                postcard.navigation(getActivity());

                HashMap<String, String> params = new HashMap<>();
                params.put("page", category.getTag());
                params.put("user", String.valueOf(user.getUserId()));
                // The event name is the category tag with suffix _2 for child clicks, against _1
                // for row clicks.
                Analytics.getInstance().trackEventWithParams(category.getTag() + "_2", params);
            }
        });
    }

    protected void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initView(View parent) {
        // The category comes from the key set by the hosting tab fragment; without arguments it
        // stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getParcelable("recommended_category");
        }

        if (category != null) {
            LogUtil.log("dev_recommended", "category:" + category.getTag());
        }

        refreshLayout = parent.findViewById(R.id.refreshlayout);
        recyclerView = parent.findViewById(R.id.recommend_rv);
        adapter = createAdapter();
        // Both report sets are created here, so before initView they are null, which
        // setUserVisibleHint checks for.
        pendingReportUsers = new HashSet<>();
        allReportedUsers = new HashSet<>();
        // The report listener is set before the adapter is attached, so rows bound from the first
        // load are reported.
        adapter.setReportListener(this);

        setupRecyclerView();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(layout -> refreshData());

        refreshLayout.setOnLoadMoreListener(layout -> loadMore());
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        adapter.setOnItemClickListener((adapter, view, position) -> {
            UserBase user = (RecommendUser) adapter.getData().get(position);
            if (user != null) {
                Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                postcard.withLong("user_id", user.getUserId());
                postcard.navigation(getActivity());

                HashMap<String, String> params = new HashMap<>();
                params.put("page", category.getTag());
                params.put("user", String.valueOf(user.getUserId()));
                Analytics.getInstance().trackEventWithParams(category.getTag() + "_1", params);
            }
        });

        setupChildClickListener();
        emptyView = new EmptyView(getActivity());
        emptyView.setImageResource(R.mipmap.list_empty);
        emptyView.setHintText(getString(R.string.no_people_found));
        emptyView.setGravity(Gravity.CENTER);
        adapter.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);

        // Starts the first load through the refresh listener, which calls refreshData.
        refreshLayout.autoRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Whenever the page stops being visible to the user, the users queued since the last batch
        // are sent and the queue emptied; allReportedUsers is kept, so they are not queued again
        // on return.
        if (!isVisibleToUser) {
            if (pendingReportUsers != null) {
                LogUtil.logDetail("dev_tag", category.getTag() + " invisible");
                reportPendingUsers();
                pendingReportUsers.clear();
            }
        }
    }

    @Override
    public void showUsers(boolean isRefresh, ArrayList<RecommendUser> users) {
        isLoading = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // On refresh a null list keeps the current rows; otherwise the rows are replaced.
        if (isRefresh) {
            if (users != null) {
                adapter.setNewData(users);
            }
        } else {
            // On load more, new users are appended, or become the data if the adapter has none.
            if (users != null) {
                if (adapter.getData() != null) {
                    adapter.addData(users);
                } else {
                    adapter.setNewData(users);
                }
            }
        }

        updateEmptyView();
    }

    @Override
    public void onUserBind(RecommendUser user) {
        // Binds while the page is hidden or is not the user's current tab are ignored, so only
        // users shown on screen are reported.
        if (!isVisible() || !getUserVisibleHint()) {
            return;
        }

        LogUtil.logDetail("dev_tag", category.getTag() + " add user");
        // Each user is queued at most once for the life of the view, as decided by the set's
        // equality. Example: 120 distinct users bound while visible are sent as 50, then 50, then
        // the last 20 when the page is hidden.
        if (!allReportedUsers.contains(user)) {
            pendingReportUsers.add(user);
            allReportedUsers.add(user);
            if (pendingReportUsers.size() >= 50) {
                LogUtil.log("dev_tag", category.getTag() + " report");
                reportPendingUsers();
                pendingReportUsers.clear();
            }
        } else {
            LogUtil.log("dev_tag", "这用户已经上报过了");
        }
    }
}
