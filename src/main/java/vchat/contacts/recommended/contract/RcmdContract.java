/*
 * Contract for the recommended tab. The presenter loads the categories and hands back both them
 * and their titles, and the view is told which titles to show.
 */
package vchat.contacts.recommended.contract;

import java.util.ArrayList;
import vchat.common.entity.RecommendCategory;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface RcmdContract {

    abstract class Presenter extends ForegroundPresenter<View> {

        public abstract void loadCategories();

        public abstract ArrayList<RecommendCategory> getCategories();

        public abstract String[] getTitles();
    }

    interface View extends ForegroundView {

        void showTitles(String[] titles);
    }
}
