/*
 * Loads the recommendation categories from the server and turns them into tab titles for the
 * attached view, with a localized default title always first. The categories are kept so the view
 * can build per-tab arguments from them after showTitles; on error the view gets only the default
 * title.
 */
package vchat.contacts.recommended;

import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.RecommendCategory;
import vchat.common.entity.response.RecommendCategoryResponse;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.contacts.R;
import vchat.contacts.recommended.contract.RcmdContract;

public class RcmdBasePresenter extends RcmdContract.Presenter {
    /**
     * Read from the app context when the presenter is constructed; its single entry is the first
     * title of every title set this presenter sends.
     */
    String[] defaultTitles = new String[]{KlCore.getContext().getString(R.string.recommend)};
    /**
     * Null until a response with a list arrives; category k belongs to tab k + 1, since tab 0 is
     * the default title.
     */
    ArrayList<RecommendCategory> categories;

    @Override
    public void loadCategories() {
        exec(new ExecPresenter.Exec<RecommendCategoryResponse>(false) {
            @Override
            protected RecommendCategoryResponse compute() throws Exception {
                RestClientBuilder clientBuilder = RestClient.builder();
                clientBuilder.setUrl("/matche/common/commonApi/recommendTags");
                // The request is built and run synchronously inside compute, and the body is
                // parsed as RecommendCategoryResponse.
                return clientBuilder.buildSync(RecommendCategoryResponse.class).execute();
            }

            @Override
            protected void onResult(RecommendCategoryResponse result) {
                // A null result or a null list leaves the categories unchanged and, as on error,
                // sends only the default title.
                if (result != null && result.getList() != null) {
                    // Stored before showTitles so the view's argument lookups by position find the
                    // new categories.
                    categories = result.getList();
                    if (isViewAttached()) {
                        view.showTitles(buildTitles());
                    }
                } else if (isViewAttached()) {
                    view.showTitles(defaultTitles);
                }
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                if (isViewAttached()) {
                    view.showTitles(defaultTitles);
                }
            }
        });
    }

    @Override
    public String[] getTitles() {
        // Returns no titles, so the view starts with no tabs and gets them only through showTitles
        // after loadCategories.
        return null;
    }

    /**
     * Example: three categories give an array of four, the default title at 0 and the tags at 1 to
     * 3; an empty list gives just the default title.
     */
    private String[] buildTitles() {
        String[] titles = new String[categories.size() + 1];
        titles[0] = defaultTitles[0];
        int i = 1;
        for (RecommendCategory category : categories) {
            titles[i++] = category.getTag();
        }

        return titles;
    }

    @Override
    public ArrayList<RecommendCategory> getCategories() {
        return categories;
    }
}
