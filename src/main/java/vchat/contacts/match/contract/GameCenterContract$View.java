package vchat.contacts.match.contract;

import java.util.List;

import vchat.common.entity.GameCenterBean;
import vchat.common.mvp.ForegroundView;

/**
 * View for the game center screen; it receives the loaded game list in one call.
 */
public interface GameCenterContract$View extends ForegroundView {

    void showGameList(List<GameCenterBean.GameInfo> gameInfoList);
}
