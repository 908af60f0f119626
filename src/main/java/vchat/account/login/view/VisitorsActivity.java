/*
 * Lists the signed-in user's stored visitors, loading them once when the view is set up and
 * marking them read in the same step. The activity and VisitorAdapter share one list, so the load
 * replaces its contents in place and notifies the adapter, and the click handler reads rows from
 * it by position. The empty view shows when the load returns nothing or fails.
 */
package vchat.account.login.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.ui.FaceToolbar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import vchat.account.R;
import vchat.common.greendao.user.Visitor;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.StorageProvider;

/**
 * Visitors of the last days (the local visitor table that the IM visitor notices fill), newest
 * first. Opening the list marks every visitor as seen, which clears the red dot on the Me tab; a
 * row opens that user's profile.
 */
@Route(path = "/account/login/visitor")
public class VisitorsActivity extends ForegroundActivity {

    /**
     * This is the same list object the adapter displays. It must be changed in place, never
     * reassigned, or the adapter and the click handler would stop seeing the data.
     */
    private final List<Visitor> visitors = new ArrayList<>();
    private VisitorAdapter adapter;
    private View empty;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visitors;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        FaceToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.account_visitors));
        toolbar.setLeftClickListener(v -> finish());
        empty = findViewById(R.id.empty);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VisitorAdapter(visitors);
        // Position indexes the shared visitors list, and the chosen row's user id goes to the
        // contact detail route as user_id.
        adapter.setOnItemClickListener((a, view, position) -> ARouter.getInstance().build("/contacts/detail")
                .withLong("user_id", visitors.get(position).getUserId())
                .navigation(this));
        recyclerView.setAdapter(adapter);
        loadVisitors();
    }

    private void loadVisitors() {
        RxTools2Kt.subscribe(new IExec<List<Visitor>>() {
            @Override
            public List<Visitor> execute() throws Exception {
                // Visitor storage is chosen per user, keyed by the signed-in user's id.
                StorageContext storage = StorageProvider.Companion.getInstance()
                        .contextFor(UserManager.getInstance().getUserInfo().userId);
                List<Visitor> list = ProviderFactory.getInstance().getRelationProvider().getVisitors(storage);
                // The list is read before the visitors are marked read, so it reflects their state
                // as it was before this opening.
                ProviderFactory.getInstance().getRelationProvider().markVisitorsRead(storage);
                return list;
            }

            @Override
            public void onSuccess(List<Visitor> result) {
                // Clearing first means a null result leaves the list empty, and the empty view
                // then shows.
                visitors.clear();
                if (result != null) {
                    visitors.addAll(result);
                }
                adapter.notifyDataSetChanged();
                empty.setVisibility(visitors.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                // On failure the list keeps whatever it held; only the empty view is made visible.
                empty.setVisibility(View.VISIBLE);
            }
        });
    }

    private static class VisitorAdapter extends BaseQuickAdapter<Visitor, BaseViewHolder> {

        VisitorAdapter(@Nullable List<Visitor> data) {
            super(R.layout.item_visitor, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Visitor item) {
            ((FaceImageView) helper.getView(R.id.avatar)).load(item.getUser().getThumbnailAvatar());
            helper.setText(R.id.name, item.getUser().getNickname());
            // Access time is multiplied by 1000 before formatting, so it is taken to be in
            // seconds; for example, 90 becomes 90000 ms.
            helper.setText(R.id.time, DateUtil.formatTimestamp(item.getAccessTime() * 1000, DateUtil.dateTimeFormat));
        }
    }
}
