/*
 * Pages meme items into a single grid. loadItems picks the columns and adapter mode from the type
 * and loads page 1, and each pull-up asks for page + 1; every loaded page goes into the same
 * adapter. page and hasNextPage change only on a successful result, so after a failure the next
 * pull retries the same page. For stickers, page 1 first reads the category list and keeps the
 * first id, which later sticker pages send as cate_id. The view is cast to MemeGifItemFragment, so
 * only that fragment can host this presenter.
 */
package vchat.faceme.message.presenter;

import androidx.recyclerview.widget.GridLayoutManager;

import com.brinotia.deercommon.basemvp.BasePresenter;
import com.kevin.core.rxtools.RxTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vchat.faceme.message.model.MemeApi;
import vchat.faceme.message.model.MemeCatalogItemBean;
import vchat.faceme.message.model.MemeItemBean;
import vchat.faceme.message.view.adapter.MemeItemAdapter;
import vchat.faceme.message.view.fragment.MemeGifItemFragment;

/**
 * Loads one meme page: "Me" gifs two to a row, or the first sticker category four to a row, and
 * the next page of it when the list is pulled up.
 */
public class MemeGifItemPresenter extends BasePresenter<MemeGifItemContract.View> {
    private MemeItemAdapter adapter;
    /**
     * Set by loadItems and read on the worker thread to choose gifs or stickers.
     */
    private String type = "";
    private int categoryId;
    private int page = 1;
    private boolean hasNextPage;

    public void loadItems(String type) {
        this.type = type;
        boolean sticker = MemePresenter.TYPE_STICKER.equals(type);
        MemeGifItemFragment fragment = (MemeGifItemFragment) view;
        // The "Me" gifs carry the chat partner's name as their caption (drawn onto the gif when sent).
        adapter = new MemeItemAdapter(sticker ? 1 : 0, fragment.getArguments().getString("conversation_user_name", ""));
        // Stickers get four columns and everything else gets two.
        fragment.mRecyclerView.setLayoutManager(new GridLayoutManager(fragment.getContext(), sticker ? 4 : 2));
        fragment.mRecyclerView.setAdapter(adapter);
        // page is read at the moment of each pull, so the request follows the last page that
        // loaded.
        fragment.mRefreshLayout.setOnLoadMoreListener(layout -> loadPage(page + 1));
        loadPage(1);
    }

    private void loadPage(int pageToLoad) {
        // Page 1 always loads; a later page after the last one only stops the spinner.
        if (pageToLoad > 1 && !hasNextPage) {
            finishLoadMore();
            return;
        }
        RxTools.executeOnComputation(new RxTools.IRxNewThreadWithError<MemeItemBean>() {
            @Override
            public MemeItemBean doInBackground(Object param) {
                Map<String, Object> params = new HashMap<>();
                params.put("page", pageToLoad);
                if (!MemePresenter.TYPE_STICKER.equals(type)) {
                    return MemeApi.getMemeGifs(params);
                }
                // If the catalog has its own sticker page, page 1 comes from it with no second
                // request. Otherwise page 1 is fetched with the found cate_id, which stays at its
                // earlier value, 0 at first, when the list is empty.
                if (pageToLoad == 1) {
                    MemeCatalogItemBean catalog = MemeApi.getMemeCategories();
                    if (catalog.cateList != null && !catalog.cateList.isEmpty()) {
                        categoryId = catalog.cateList.get(0).id;
                    }
                    if (catalog.sticker != null) {
                        return catalog.sticker;
                    }
                }
                params.put("cate_id", categoryId);
                return MemeApi.getMemeStickers(params);
            }

            @Override
            public void onResult(MemeItemBean result) {
                // The spinner is stopped before the view check; finishLoadMore checks the view
                // itself.
                finishLoadMore();
                if (view == null) {
                    return;
                }
                // For example, loading page 2 sets page to 2, so the next pull asks for 3.
                page = pageToLoad;
                // Only the value 1 means more pages follow; any other value ends paging.
                hasNextPage = result.hasNextPage == 1;
                List<MemeItemBean.Tool> tools = result.tools;
                if (tools != null) {
                    adapter.updateTools(tools, pageToLoad == 1 ? 1 : 0);
                }
                // The hint follows the adapter's total count, so an empty later page still shows
                // the earlier items.
                view.setEmptyVisible(adapter.getItemCount() == 0);
            }

            @Override
            public void handleError(Throwable e) {
                finishLoadMore();
                // The hint appears on error only when nothing is listed, so a failed later page
                // keeps the items already shown.
                if (view != null && adapter.getItemCount() == 0) {
                    view.setEmptyVisible(true);
                }
            }
        });
    }

    private void finishLoadMore() {
        if (view != null) {
            ((MemeGifItemFragment) view).mRefreshLayout.finishLoadMore();
        }
    }

    public void release() {
        detachView();
    }
}
