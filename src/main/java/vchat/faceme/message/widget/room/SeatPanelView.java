/*
 * Lays out a room's seats as a four-column vertical grid backed by a BaseQuickAdapter of SeatInfo.
 * Each cell's RoomSeatView is bound with a 1-based position and its SeatInfo. Item clicks and
 * child clicks on the photo, mic icon and coin area are forwarded to the ISeatPanel listener with
 * the adapter position. Callers push a list through setSeatInfo and then ask for a single-index or
 * full refresh. A seat whose user has the play-animation flag set plays its gift animation on
 * bind, and the flag is cleared right away so later rebinds do not replay it.
 */
package vchat.faceme.message.widget.room;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.LogUtil;

import java.util.List;

import vchat.common.voice.SeatInfo;
import vchat.faceme.message.R;

public class SeatPanelView extends ConstraintLayout {


    RecyclerView recyclerView;

    Adapter adapter;

    ISeatPanel seatPanelListener;

    public SeatPanelView(Context context) {
        this(context, null);
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_seatpanel, this);
        recyclerView = root.findViewById(R.id.recycler_view);
        initLayoutManager();
        adapter = new Adapter(R.layout.item_seat);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null listener means clicks are dropped silently.
                if (seatPanelListener != null) {
                    seatPanelListener.onSeatClick(view, position);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (seatPanelListener != null) {
                    // view identifies which registered child was tapped, so the listener can tell
                    // photo, mic icon and coin area apart.
                    seatPanelListener.onSeatChildClick(view, position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * -1 means rebind everything; any other index rebinds only that cell. For example, refresh(2)
     * redraws the third seat.
     */
    public void refresh(int index){
        if (index!=-1){
            adapter.notifyItemChanged(index);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshAll(){
        adapter.notifyDataSetChanged();
    }

    public void setSeatInfo(List<SeatInfo> seatInfoList) {
        // Replaces the adapter's data, and every cell is rebound from the new list.
        adapter.setNewData(seatInfoList);
    }

    public void setSeatPanelListener(ISeatPanel seatPanelListener) {
        this.seatPanelListener = seatPanelListener;
    }

    public SeatPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public void refreshItem(int index){
        adapter.notifyItemChanged(index);
    }

    public SeatPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr );
        initViews();
    }


    public interface ISeatPanel {
        void onSeatClick(View view, int index);

        void onSeatChildClick(View view, int index);
    }

    /**
     * Protected so a subclass can choose a different grid. Four spans per row means, for example,
     * that eight seats fill two rows.
     */
    protected void initLayoutManager() {
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 4);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Puts spacing on all four sides of every item, so two neighbouring items end up 2 × spacing
     * apart.
     */
    public class ItemDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

    class Adapter extends BaseQuickAdapter<SeatInfo, BaseViewHolder> {


        public Adapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, SeatInfo item) {
            RoomSeatView seatView = (RoomSeatView) helper.getView(R.id.seat);

            // Adds one so labels start at 1, meaning the first cell of a locked or empty seat
            // shows "1".
            seatView.setPosition(helper.getAdapterPosition()+1);
            seatView.setSeatInfo(item);

            // Registering these ids is what routes taps on them to onItemChildClick instead of
            // onItemClick.
            helper.addOnClickListener(R.id.seat_photo);
            helper.addOnClickListener(R.id.micro_logo);
            helper.addOnClickListener(R.id.coin_layout);

            // Clearing the flag right after starting stops refresh or refreshAll from restarting
            // the gift animation on the next bind.
            if (item.getUser()!=null&&item.getUser().isPlayAnimation()){
                LogUtil.log("wenbo_anmation","url=="+item.getUser().getAnimationUrl());
                seatView.playGiftAnimation(item.getUser().getAnimationUrl(),item.getUser().getResultImageUrl());
                item.getUser().setPlayAnimation(false);
            }
        }


    }
}
