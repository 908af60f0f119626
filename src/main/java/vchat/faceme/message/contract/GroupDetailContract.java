package vchat.faceme.message.contract;

import java.util.List;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ForegroundView;
import vchat.faceme.message.bean.MemberInfo;

public interface GroupDetailContract {

    /**
     * Declares no methods, so GroupDetailModel implements it with an empty body.
     */
    interface Model {


    }

    /**
     * Declares no methods. It only names the presenter side of the group detail contract.
     */
    interface Presenter {


    }

    interface View extends ForegroundView {

    	void showEmptyMembers();

    	/**
    	 * The group info and its member list arrive together in a single call.
    	 */
    	void showGroupDetail(GroupChatInfo groupChatInfo, List<MemberInfo> members);

    	void showMemberLoading();

    }
}
