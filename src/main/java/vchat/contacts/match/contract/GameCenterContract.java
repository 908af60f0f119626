/*
 * Binds the game center screen's view to its presenter; the view's single callback receives the
 * list of games to show.
 */
package vchat.contacts.match.contract;

import java.util.List;
import vchat.common.entity.GameCenterBean;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface GameCenterContract {

    interface View extends ForegroundView {

        void showGameList(List<GameCenterBean.GameInfo> gameInfoList);
    }

    abstract class Presenter extends ForegroundPresenter<View> {
    }
}
