/*
 * Adds group behaviour on top of ConversationPresenterImpl: loading and refreshing a group,
 * checking membership, and pulling server history once per group. Each group call runs through
 * RxTools' executeOnComputation with a StorageContext built from the current user's id. Results
 * reach the view, cast to IGroupConView, only while it is attached. Groups whose history was
 * already fetched are kept as a JSON string array under "fetch_group_remote_message" in a
 * SharedPreferences file named after the user id. fetchRemoteHistory checks that set with
 * hasFetchedRemote and adds to it with recordFetchedMessage.
 */
package vchat.faceme.message.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.group_chat.IGroupChatProvider;
import vchat.faceme.message.model.IMessageModle;
import vchat.faceme.message.utily.GroupInfoHelper;
import vchat.faceme.message.view.iv.IGroupConView;

public class GroupConversationPresenterImpl extends ConversationPresenterImpl implements IGroupConversationPresenter {

    /**
     * The provider is fetched once, when the presenter is constructed, and all the methods below
     * share it.
     */
    IGroupChatProvider groupChatProvider = ProviderFactory.getInstance().getGroupChatProvider();

    public GroupConversationPresenterImpl(Context context, IMessageModle modle) {
        super(context, modle);
    }


    /**
     * Looks the group up by name using groupId. A null result and an error both end in
     * onGroupLoadFailed.
     */
    public void loadGroupInfo(final String groupId) {

        RxTools.executeOnComputation(new RxTools.IRxNewThreadWithError<GroupChatInfo>() {
            @Override
            public void handleError(Throwable e) {
                if (isViewAttached()) {
                    ((IGroupConView) view).onGroupLoadFailed();
                }
            }

            @Override
            public GroupChatInfo doInBackground(Object o) {
                return groupChatProvider.findGroupByName(new StorageContext(UserManager.getInstance().getUserInfo()
                        .userId), groupId, null);
            }

            @Override
            public void onResult(GroupChatInfo info) {
                if (isViewAttached()) {
                    if (info != null) {
                        ((IGroupConView) view).bindGroupInfo(info);
                    } else {
                        ((IGroupConView) view).onGroupLoadFailed();
                    }
                }
            }
        });
    }

    public void refreshGroup(final String groupId) {
        // Refresh errors are caught and only printed, so the caller gets no outcome.
        RxTools.executeOnComputation(new RxTools.IRxNewThreadWithError() {
            @Override
            public Object doInBackground(Object o) {
                try {
                    groupChatProvider.refreshGroupByKey(new StorageContext(UserManager.getInstance().getUserInfo()
                            .userId), groupId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result is always null and both callbacks are empty.
                return null;
            }

            @Override
            public void onResult(Object o) {

            }

            @Override
            public void handleError(Throwable e) {

            }
        });
    }

    /**
     * Passes groupId to isGroupMember and shows the result; an error shows false.
     */
    public void checkGroupMember(final long groupId) {

        RxTools.executeOnComputation(new RxTools.IRxNewThreadWithError<Boolean>() {
            @Override
            public void handleError(Throwable e) {
                if (isViewAttached()) {
                    ((IGroupConView) view).setTitleClickable(false);
                }
            }

            @Override
            public Boolean doInBackground(Object o) {
                return groupChatProvider.isGroupMember(new StorageContext(UserManager.getInstance().getUserInfo()
                        .userId), groupId);
            }

            @Override
            public void onResult(Boolean isSuccess) {
                // A true result makes the title clickable, and false makes it unclickable.
                if (isViewAttached()) {
                    ((IGroupConView) view).setTitleClickable(isSuccess);
                }
            }
        });
    }

    /**
     * Scans the stored array for an exact match of key. A missing, empty or unparsable value gives
     * false, so every group then counts as not yet fetched.
     */
    private boolean hasFetchedRemote(String key) {
        long uid = UserManager.getInstance().getUserInfo().userId;
        String json = SPUtils.getInstance(String.valueOf(uid)).getString("fetch_group_remote_message");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    if (array.getString(i).equals(key)) {
                        return true;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * An existing array is parsed and key is appended to it; when nothing is stored yet, a new
     * array holding only key is started. The whole array is written back under the same preference
     * key.
     */
    private void recordFetchedMessage(String key) {
        long uid = UserManager.getInstance().getUserInfo().userId;
        String json = SPUtils.getInstance(String.valueOf(uid)).getString("fetch_group_remote_message");
        JSONArray array = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                array = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(key);
        } else {
            array = new JSONArray();
            array.put(key);
        }
        if (array != null) {
            SPUtils.getInstance(String.valueOf(uid)).put("fetch_group_remote_message", array.toString());
        }
    }

    public void fetchRemoteHistory(List<DisplayMessage> records, String groupID, long loadTime, int size) {
        // A fetch needs all of these: the group has not been fetched before, there are 1 or 2
        // records, and the first record shows the current user being added. For example, 2 records
        // starting with that join notice trigger a fetch, while 3 records do not.
        if (!hasFetchedRemote(groupID) && records != null && records.size() > 0 && records.size() < 3 && GroupInfoHelper
                .isCurrentUserAdded(records.get(0))) {
            LogUtil.log("kevin_groupconv", "是别人拉我进群消息，去拉一下历史记录");
            // The group type value is passed, with loadTime and size unchanged.
            fetchRemoteMessages(loadTime, DisplayConversation.DisplayConversationType.GROUP.getValue(), groupID, size);
            // The group is recorded as soon as the fetch call returns, so later calls for this
            // group skip the fetch whatever that call led to.
            recordFetchedMessage(groupID);
        }
    }


    /**
     * The group chat has no sent-message hook (the private chat's gift guide and countdown).
     */
    @Override
    public void addMessageToView(DisplayMessage displayMessage) {
    }

    /**
     * Input-state changes are ignored in group chat.
     */
    public void onInputStateChanged(int inputState, List<DisplayMessage> mData) {
    }

}
