package vchat.contacts.recommended.contract;

import java.util.ArrayList;

import vchat.common.entity.RecommendCategory;
import vchat.common.mvp.ForegroundPresenter;

/**
 * Presenter for the recommendation tabs: it loads the categories and exposes them with their
 * titles.
 */
public abstract class RcmdContract$Presenter extends ForegroundPresenter<RcmdContract$View> {

    public abstract void loadCategories();

    public abstract ArrayList<RecommendCategory> getCategories();

    public abstract String[] getTitles();
}
