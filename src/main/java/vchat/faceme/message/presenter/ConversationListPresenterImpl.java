/*
 * Presenter for the conversation list, built on MessagePresenterImpl's model and context. Loading
 * the list and requesting a conversation are handed to the model, and its callback results pass
 * unchanged to the caller's callback. loadVisitorCount reads the visitor counts from the relation
 * provider in the background and gives the pair to the view passed in. openConversation routes to
 * the group or the one-to-one detail screen through ARouter.
 */
package vchat.faceme.message.presenter;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;

import kotlin.Pair;

import vchat.common.analytics.Analytics;
import vchat.common.callback.IRequestCallBack;
import vchat.common.helper.PermissionHelper;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.model.IMessageModle;
import vchat.faceme.message.view.iv.IVisitorsConversationView;

public class ConversationListPresenterImpl extends MessagePresenterImpl implements IConversationListPresenter {


    public ConversationListPresenterImpl(Context context, IMessageModle modle) {
        super(context, modle);
    }

    /**
     * The caller's callback is wrapped in one that forwards both outcomes unchanged. It must not
     * be null, because it is dereferenced as soon as the model answers.
     */
    public void loadConversationList(IRequestCallBack callback) {

        model.loadConversationList(new IRequestCallBack() {

            @Override
            public void onFailure(Object o) {
                callback.onFailure(o);
            }

            @Override
            public void onSuccess(Object o) {
                callback.onSuccess(o);
            }
        });
    }


    /**
     * The storage permission group is requested by its literal name. Both outcome listeners are
     * empty, so nothing follows a grant or a denial here.
     */
    public void requestStoragePermission() {
        PermissionHelper permissionHelper = new PermissionHelper((Activity) getContext2());
        permissionHelper.setPermissionSuccessListener(s -> {
        });
        permissionHelper.setPermissionFailListener((s, s1, i) -> {

        });
        permissionHelper.requestPermissions("android.permission-group.STORAGE");
    }

    public boolean canDeleteConversation(DisplayConversation conversation) {
        // Returns false for every conversation.
        return false;
    }

    public void requestConversation(DisplayConversation.DisplayConversationType conversationType, String targetId,
                                    IRequestCallBack callback) {

        // Uses the same pass-through wrapping as loadConversationList.
        model.requestConversation(conversationType, targetId, new IRequestCallBack() {
            @Override
            public void onFailure(Object o) {
                callback.onFailure(o);
            }

            @Override
            public void onSuccess(Object o) {
                callback.onSuccess(o);
            }
        });
    }

    public void loadVisitorCount(IVisitorsConversationView visitorsView) {
        // compute runs on the exec's worker and onResult delivers the pair afterwards. A null
        // visitorsView simply drops the result.
        exec(new ExecPresenter.Exec<Pair<Long, Long>>(false) {

            @Override
            public void onResult(Pair<Long, Long> longLongPair) {
                if (visitorsView != null) {
                    visitorsView.onUnreadCountChanged(longLongPair);
                }
            }

            @Override
            public Pair<Long, Long> compute() throws Exception {
                return ProviderFactory.getInstance().getRelationProvider().getVisitorCounts(getStorageContext());
            }
        });
    }

    public void openConversation(DisplayConversation conversation) {
        // Group conversations open the group detail route. Every other type first tracks an
        // analytics event carrying the peer's user id, then opens the conversation detail with the
        // type value and the target id.
        if (conversation.getConversationType() == DisplayConversation.DisplayConversationType.GROUP) {
            GroupChatInfo group = conversation.getGroup();
            Postcard postcard = ARouter.getInstance().build("/message/groupconversation/detail");
            // For groups, targetId carries the group's name, not the conversation's target id.
            postcard.withString("targetId", group.getName());
            postcard.navigation();
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", String.valueOf(conversation.getConversationUser().getUserId()));
            Analytics.getInstance().trackEventWithParams("312", map);

            Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
            postcard.withInt("type", conversation.getConversationType().getValue());
            postcard.withString("targetId", conversation.getTargetId());
            postcard.navigation();
        }
    }

}
