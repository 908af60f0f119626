/*
 * Shows one meme GIF category list with an empty-state view. initView reads the category type from
 * the arguments, allows load-more but not pull-to-refresh, and asks MemeGifItemPresenter to load
 * that type. setEmptyVisible switches the empty view on and off, and onDestroy releases the
 * presenter.
 */
package vchat.faceme.message.view.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.brinotia.deercommon.base.BaseFragment;
import com.brinotia.deercommon.ui.EmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import vchat.faceme.message.R;
import vchat.faceme.message.presenter.MemeGifItemContract;
import vchat.faceme.message.presenter.MemeGifItemPresenter;

public class MemeGifItemFragment extends BaseFragment<MemeGifItemPresenter> implements MemeGifItemContract.View {
    @BindView(R.id.meme_gif_recycler)
    public RecyclerView mRecyclerView;
    @BindView(R.id.metric_gif_empty)
    public EmptyView mEmptyView;
    @BindView(R.id.meme_gif_refresh)
    public SmartRefreshLayout mRefreshLayout;

    @Override
    protected void initView(View view) {
        // Unlike in MemeFragment, arguments are read without a null check, so this fragment needs
        // them set before initView.
        String type = getArguments().getString("vchat.faceme.message.view.fragment", "");

        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(false);
        presenter.loadItems(type);
    }

    public void setEmptyVisible(boolean isEmpty) {
        // The hint text is set only while the empty view is shown and is reset to null when it is
        // hidden.
        if (isEmpty) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setHintText(getString(R.string.me_no_data));
        } else {
            mEmptyView.setVisibility(View.GONE);
            mEmptyView.setHintText(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meme_gif_item;
    }

    @Override
    protected MemeGifItemPresenter createPresenter() {
        return new MemeGifItemPresenter();
    }
}
