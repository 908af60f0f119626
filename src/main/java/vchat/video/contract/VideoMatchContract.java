/*
 * Pairs the matching screen's View, which receives VIP info, matched users, failure, success, the
 * idle state, the match config and the local camera view, with a Presenter bound to it through
 * ForegroundPresenter that sends and cancels match requests, loads status, records and VIP info,
 * and switches the local preview.
 */
package vchat.video.contract;

import android.view.View;
import java.util.List;
import vchat.common.entity.UserListBean;
import vchat.common.entity.matchvideo.MatchConfig;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface VideoMatchContract {

    /**
     * View callbacks for matching, covering VIP info, matched users, failure, the matching state, and
     * the match config.
     */
    interface View extends ForegroundView {

        void showVipInfo(VipManager.VipInfo info);

        void showMatchUsers(List<UserListBean.MatchUser> users);

        void showMatchFailed();

        void onSuccess();

        /**
         * Fully qualified because inside this interface the simple name View means the nested
         * View, not the imported Android class.
         */
        void onBindLocalView(android.view.View view);

        void showIdle();

        void hideMatching();

        void showMatchConfig(MatchConfig matchConfig);
    }

    abstract class Presenter extends ForegroundPresenter<View> {

        public abstract void sendMatchRequest(int matchOption);

        public abstract void cancelMatch();

        public abstract void loadMatchStatus();

        public abstract void loadMatchRecords();

        public abstract void loadVipInfo();

        public abstract void toggleLocalPreview(boolean turnOn, boolean bindView);
    }
}
