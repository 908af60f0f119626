package vchat.faceme.message.contract;

import java.util.List;
import vchat.common.entity.response.RecommendGroup;
import vchat.common.mvp.ForegroundView;

public interface GroupRecommendContract {

    /**
     * Declares no methods, so GroupRecommendModel implements it with an empty body.
     */
    interface Model {
    }

    interface Presenter {
    	void joinGroup(long groupId);

    	void loadRecommendGroups(Integer[] tagIds);
    }

    interface View extends ForegroundView {
    	void showRecommendGroups(List<RecommendGroup> groups);

    	/**
    	 * The group is found by its long id, not by list position.
    	 */
    	void markGroupJoined(long groupId);

    }
}
