/*
 * Builds the list of share targets from the private and group conversations and hands it to the
 * view. loadTargets runs compute through exec, which turns each usable conversation into a
 * SearchTransmitBean. The bean has source 1 and contactBean for a user, or source 2 and group for
 * a group. onResult passes the list on only while a view is attached.
 */
package vchat.contacts.search.transmit;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundPresenter;

/**
 * Lists the users and groups of the recent conversations as the targets to share with.
 */
public class SearchTransmitPresenter extends ForegroundPresenter<SearchTransmitActivity> {

    /**
     * withGroups false leaves the groups out.
     */
    public void loadTargets(boolean withGroups) {
        exec(new ExecPresenter.Exec<List<SearchTransmitBean>>(false) {
            @Override
            protected List<SearchTransmitBean> compute() throws Exception {
                List<SearchTransmitBean> targets = new ArrayList<>();
                // Targets keep the order that getConversationListSync returns, because each kept
                // conversation adds exactly one bean.
                for (DisplayConversation conversation : RongyunUtily.getInstance().getConversationListSync(
                        DisplayConversation.DisplayConversationType.PRIVATE, DisplayConversation.DisplayConversationType.GROUP)) {
                    SearchTransmitBean target = new SearchTransmitBean();
                    if (conversation.getConversationType() == DisplayConversation.DisplayConversationType.GROUP) {
                        // A group is dropped when groups are unwanted or its group data is
                        // missing. For example, withGroups false over two groups and three users
                        // gives three targets.
                        if (!withGroups || conversation.getGroup() == null) {
                            continue;
                        }
                        target.source = 2;
                        target.group = conversation.getGroup();
                    } else {
                        // A private conversation with no user record is dropped, so a source 1
                        // target never has a null contactBean.
                        if (conversation.getConversationUser() == null) {
                            continue;
                        }
                        target.source = 1;
                        target.contactBean = conversation.getConversationUser();
                    }
                    targets.add(target);
                }
                return targets;
            }

            @Override
            protected void onResult(List<SearchTransmitBean> targets) {
                // The view can be gone by the time compute finishes, and then the list is
                // discarded.
                if (view != null) {
                    view.showTargets(targets);
                }
            }
        });
    }
}
