package vchat.contacts.recommended.contract;

import vchat.common.entity.RecommendCategory;
import vchat.common.mvp.ForegroundPresenter;

/**
 * Presenter that loads recommended users of one category page by page.
 */
public abstract class TagRecommendedContract$Presenter extends ForegroundPresenter<TagRecommendedContract$View> {

    /**
     * refresh true restarts at page 1, and false loads the next page.
     */
    public abstract void loadUsers(boolean refresh, RecommendCategory category);
}
