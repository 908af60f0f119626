/*
 * Loads recommended users for one category, one page at a time, and hands each page to the view. A
 * refresh resets pageIndex to 1; otherwise it moves to the next page. Each request copies the page
 * number when it is made, because the background compute and the callbacks run later. A failed
 * load-more moves the counter back, so the next attempt asks for the same page again.
 */
package vchat.contacts.recommended;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.RecommendCategory;
import vchat.common.entity.response.RecommendUserResponse;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.contacts.recommended.contract.TagRecommendedContract;

public class TagRecommendedPresenter extends TagRecommendedContract.Presenter {
    int pageIndex = 1;

    @Override
    public void loadUsers(final boolean refresh, final RecommendCategory category) {

        if (refresh) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        // The request and the error handler both use this copy, so a later loadUsers call that
        // changes pageIndex cannot alter the page this request sends.
        final int page = pageIndex;

        exec(new ExecPresenter.Exec<RecommendUserResponse>(false) {

            @Override
            protected RecommendUserResponse compute() throws Exception {
                HashMap<String, Object> map = new HashMap<>();
                // the category with id -100 sends no tag filter
                if (category.getId() != -100) {
                    map.put("tag_id", category.getId());
                }
                map.put("page", page);
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/recommend");
                builder.setParams(map);
                return builder.buildSync(RecommendUserResponse.class).execute();
            }

            @Override
            protected void onResult(RecommendUserResponse result) {
                // The result arrives asynchronously, and the view may have been detached by then.
                if (isViewAttached())
                    view.showUsers(refresh, result.getList());
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                // This undoes a failed load-more. For example, if page 3 fails, pageIndex goes
                // from 3 back to 2 and the next load-more asks for 3 again. If a refresh has since
                // reset pageIndex to 1, then 1 < 3 and the value is left alone.
                if (!refresh && pageIndex >= page)
                    pageIndex = page - 1;
                if (isViewAttached())
                    view.onLoadFailed();
            }
        });
    }
}
