/*
 * Base fragment for a pull-to-refresh list inside a CoordinatorLayout with an app bar and a
 * toolbar. initView looks up the views from common_fragment_coordinatorlist and builds the adapter
 * with an optional header and footer. It forwards refresh and load-more gestures to the abstract
 * onRefresh and onLoadMore, and finally calls onSetupViews. A layout listener on the list turns
 * app bar scrolling on or off depending on whether the list fills the space below the bar. The
 * protected helpers adjust the toolbar, list and refresh layout, and need initView to have run
 * first.
 */
package vchat.common.base.view;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.brinotia.deercommon.ui.FaceToolbar;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import vchat.common.R;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.mvp.ForegroundPresenter;

public abstract class BaseCoordinatorListFragment<P extends ForegroundPresenter<?>, ADAPTER extends BaseQuickAdapter> extends ForegroundFragment<P> {
    protected View rootView;
    public View coverView;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    FaceToolbar toolbar;
    public ADAPTER adapter;
    LinearLayout appBarLayout;
    ViewGroup emptyView;
    CoordinatorLayout coordinatorLayout;

    private void adjustPaddingForStatusBar() {
        // Called from initView after the initial padding, only when usesStatusBarPadding returns
        // true.
        int paddingTop = StatusBarUtil.getStatusBarHeight(getContext());
        // This replaces all padding, so the 56dp bottom padding set in initView becomes 0.
        rootView.setPadding(0, paddingTop, 0, 0);
    }

    /**
     * In scrollable mode, a child lacking the scroll bit gets its flags set to exactly
     * SCROLL_FLAG_SCROLL, dropping any other flags it had. Otherwise every child gets no-scroll.
     * Layout params are reassigned only when the flags actually change, because setLayoutParams
     * requests a new layout.
     */
    private void updateScrollFlags(boolean isScrollable) {
        int count = appBarLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = appBarLayout.getChildAt(i);
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childAt.getLayoutParams();
            if (isScrollable) {
                if ((layoutParams.getScrollFlags() & AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) == 0){
                    layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                    childAt.setLayoutParams(layoutParams);
                }
            } else {
                if (layoutParams.getScrollFlags() != AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL) {
                    layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
                    childAt.setLayoutParams(layoutParams);
                }
            }
        }
    }

    // 停止刷新
    public void finishRefreshAndLoad() {
        // Ends both indicators, so whichever gesture started the load stops spinning.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    protected ViewGroup getEmptyView() {
        return this.emptyView;
    }

    protected TextView getToolbarTitle() {
        return toolbar.getLeftTitle();
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public FaceToolbar getToolbar() {
        return this.toolbar;
    }

    public abstract ADAPTER createAdapter();
    public abstract void onSetupViews();
    public abstract void onRefresh();
    public abstract void onLoadMore();
    public abstract boolean usesStatusBarPadding();  // 是否使用状态栏的padding

    protected View getHeaderView() {
        return null;
    }

    protected View getFooterView() {
        return null;
    }

    /**
     * Runs before the adapter is attached. Subclasses may override it to use a grid or another
     * manager.
     */
    protected void initLayoutManager(){
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    protected void boldToolbarTitle() {
        toolbar.getLeftTitle().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    protected void initView(View rootView) {
        this.rootView = rootView;
        int paddingTop = StatusBarUtil.getStatusBarHeight(getContext());
        int paddingBottom = DensityUtil.dpToPx(getContext(), 56F);
        // Top padding clears the status bar, and 56dp is reserved at the bottom.
        this.rootView.setPadding(0, paddingTop, 0, paddingBottom);
        FrameLayout lottieLayout = rootView.findViewById(R.id.lottie_layout);
        // 初始化 RecyclerView 和 SmartRefreshLayout
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        coverView = rootView.findViewById(R.id.list_cover);
        toolbar = rootView.findViewById(R.id.face_toolbar);
        appBarLayout = rootView.findViewById(R.id.appbar_layout);
        coordinatorLayout = rootView.findViewById(R.id.coordinator);
        emptyView = rootView.findViewById(R.id.custom_emptyview);
        // createAdapter may return null. In that case no adapter is attached and neither
        // getHeaderView nor getFooterView is consulted.
        initLayoutManager();
        adapter = createAdapter();
        if (adapter != null) {
            View headerView = getHeaderView();
            if (headerView != null){
                adapter.setHeaderView(headerView);
            }
            View footerView = getFooterView();
            if (footerView != null){
                adapter.setFooterView(footerView);
            }
            recyclerView.setAdapter(adapter);
        }
        // Refresh and load-more gestures are forwarded unchanged. The subclass must call
        // finishRefreshAndLoad when its data arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 处理下拉刷新逻辑
                BaseCoordinatorListFragment.this.onRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // 处理加载更多逻辑
                BaseCoordinatorListFragment.this.onLoadMore();
            }
        });
        // Checked once here, so later changes to usesStatusBarPadding have no effect.
        if(usesStatusBarPadding()){
            adjustPaddingForStatusBar();
        }
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reacts only when the list's bottom edge moves. Scrolling is enabled when the
                // list is at least as tall as the coordinator minus the app bar. Example:
                // coordinator 1800px and app bar 300px, so a list of 1500px or more lets the bar
                // scroll away, and a shorter list pins it.
                if (bottom != oldBottom) {
                    updateScrollFlags(recyclerView.getHeight() >= (coordinatorLayout.getHeight() - appBarLayout.getHeight()));
                }
            }
        });
        // Called last, so subclasses see the view fields, the adapter and the listeners already in
        // place.
        onSetupViews();
    }
    protected void setAdapterClickListener(BaseQuickAdapter.OnItemClickListener listener) {
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    protected void setToolbarTitle(int textId) {
        toolbar.setLeftText(getString(textId));
    }

    protected void setToolbarLeftIcon(int resId) {
        toolbar.setLeftTextColor(resId);
    }

    protected void setTitleLeftMargin(int leftMargin) {
        TextView title = getToolbarTitle();
        // The cast requires the title to sit in a LinearLayout. New wrap_content params are
        // created only when the title has none.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.leftMargin = leftMargin;
        title.setLayoutParams(layoutParams);
    }

    protected void setTitleTextSize(int size) {
        // The size is read as dp, not sp, so it does not follow the user's font scale setting.
        toolbar.getLeftTitle().setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    protected void setRecyclerBackground(int resId) {
        // Takes a drawable resource id, resolved against the fragment's context.
        recyclerView.setBackground(ContextCompat.getDrawable(getContext(), resId));
    }

    protected void setToolbarBackground(int colorResId) {
        // Takes a color resource id, not a color value.
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    protected void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnableRefresh(enabled);
    }

    protected void setLoadMoreEnabled(boolean enabled) {
        refreshLayout.setEnableLoadMore(enabled);
    }

    protected void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setListData(ArrayList<?> data) {
        // The list is made visible before new data is handed over, in case an empty state hid it
        // earlier.
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setNewData(data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_fragment_coordinatorlist;
    }

    protected void setRefreshPadding(int left, int top, int right, int bottom) {
        // Each argument is in dp and is converted to pixels on its own.
        refreshLayout.setPadding(DensityUtil.dpToPx(getContext(), left), DensityUtil.dpToPx(getContext(), top), DensityUtil.dpToPx(getContext(), right), DensityUtil.dpToPx(getContext(), bottom));
    }

    protected void setAdapterLongClickListener(BaseQuickAdapter.OnItemLongClickListener listener) {
        if (adapter != null) {
            adapter.setOnItemLongClickListener(listener);
        }
    }

}
