/*
 * Lists a host's night-club history records. onCreate sets up the title bar and a vertical
 * RecyclerView, then asks NightClubHistoryPresenter to load, and the presenter answers through
 * showHistoryItems. Each row shows a record's start and end time along with its gift and video
 * coin amounts.
 */
package vchat.contacts.match;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.DateUtil;

import java.util.List;

import vchat.common.entity.NightHistoryListBean;
import vchat.common.entity.NightUserListBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.ContactTitleBar;
import vchat.contacts.R;
import vchat.contacts.match.contract.NighClubHistoryContract;

public class HostNightHistoryActivity extends ForegroundActivity<NightClubHistoryPresenter> implements NighClubHistoryContract.View {

    private ContactTitleBar titleBar;
    private LinearLayout noDataView;
    private RecyclerView recyclerView;
    private Adapter adapter;

    @Override
    public void showHistoryItems(List<NightHistoryListBean.HistoryItem> data) {
        // A null list leaves the screen unchanged. An empty list shows noDataView without touching
        // the adapter, and a non-empty one replaces the rows through setNewData.
        if (data != null){
            if (data.size() > 0){
                adapter.setNewData(data);
            }else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void showUserHistory(List<NightUserListBean.HistoryUser> data) {

    }

    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_night_history);

        titleBar = findViewById(R.id.title_bar);
        noDataView = findViewById(R.id.no_data_view);
        recyclerView = findViewById(R.id.recyclerView);

        titleBar.getToolbar().setLeftTextColor(vchat.common.R.color.common_color_212121);
        titleBar.getToolbar().setTitle(getString(R.string.string_history));

        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        // Called after the adapter is attached, because showHistoryItems writes into it.
        presenter.loadMcnNightClubHistory();
    }

    @Nullable
    @Override
    protected NightClubHistoryPresenter createPresenter() {
        return new NightClubHistoryPresenter();
    }

    /**
     * Builds one contacts_item_night_history_layout row per HistoryItem, and convert fills in each
     * row.
     */
    private class Adapter extends BaseQuickAdapter<NightHistoryListBean.HistoryItem, BaseViewHolder> {

        public Adapter() {
            super(R.layout.contacts_item_night_history_layout);
        }

        @Override
        protected void convert(BaseViewHolder helper, NightHistoryListBean.HistoryItem item) {
            // The times are multiplied by 1000 before formatting, so they are taken as seconds; a
            // start_time of 60 becomes 60000 ms. Both ends use DateUtil's default format and are
            // joined by " - ".
            helper.setText(R.id.start_end_time, DateUtil.formatTimestamp(Long.valueOf(item.getStart_time() * 1000L), DateUtil.getDefaultFormat()) +
                    " - " + DateUtil.formatTimestamp(Long.valueOf(item.getEnd_time() * 1000L), DateUtil.getDefaultFormat()));
            // Coin values get a leading plus, so a gift value of 15 shows as "+15".
            helper.setText(R.id.send_value, "+" + item.getGift_x_coin());
            helper.setText(R.id.video_value, "+" + item.getVideo_x_coin());
        }
    }
}
