/*
 * Shows one page of the gift grid in four columns. GiftFragment creates each page with a "gifts"
 * slice and a "gift_page" index in its arguments. initView reads them and binds the slice to a
 * GiftAdapter built for that page. On a tap, the page records the gift's index in the full list
 * with GiftManager and then asks the parent GiftFragment to send the selected gift.
 */
package vchat.faceme.message.view.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.utils.DensityUtil;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.common.mvp.ForegroundFragment;
import vchat.faceme.message.R;
import vchat.faceme.message.presenter.GiftsFragmentPresenter;
import vchat.faceme.message.utily.GiftManager;
import vchat.faceme.message.view.adapter.GiftAdapter;
import vchat.faceme.message.view.adapter.GiftItemDecoration;

public class GiftChildPageFragment extends ForegroundFragment {
    RecyclerView recyclerView;

    GiftAdapter adapter;
    ArrayList<GiftBean> gifts;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    int page = 0;

    protected void setupLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.gift_list);
        Bundle args = getArguments();
        if (args != null) {
            gifts = args.getParcelableArrayList("gifts");
            page = args.getInt("gift_page");
        }

        adapter = new GiftAdapter(page);
        setupLayoutManager();
        recyclerView.addItemDecoration(new GiftItemDecoration(DensityUtil.dpToPx(getContext(), 6)));
        recyclerView.setAdapter(adapter);
        adapter.setNewData(gifts);

        adapter.setOnItemClickListener((adapter, view1, position) -> {
            // Turns the page-relative position into an index in the full list, using the eight
            // gifts per page that GiftFragment slices. For example, position 2 on page 1 gives 10.
            GiftManager.getInstance().setSelectedPosition(page * 8 + position);
            // The cast below expects the parent to be a GiftFragment. With no parent, a tap only
            // updates the selection.
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                ((GiftFragment) parentFragment).sendSelectedGift();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_giftchildpage;
    }

    @Override
    protected GiftsFragmentPresenter createPresenter() {
        return new GiftsFragmentPresenter();
    }
}
