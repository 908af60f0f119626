/*
 * Coalesces refresh requests for users and group chats. Callers pass a key (a user id, a ryId
 * string or a group key) and a callback, but only the first caller for a key starts a background
 * request, and later callers just join its waiting list. When the request finishes, the whole list
 * for that key is removed from callbacksMap under the lock, and each callback gets the same
 * success or failure. User results are saved through the relation provider before anyone is
 * notified. updateUserIfStale skips the network when the cached user is within a day old.
 */
package vchat.common.manager;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.rxtools.RxTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import vchat.common.callback.IRequestCallBack;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.model.GroupChatInfo;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.group_chat.IGroupChatProvider;
import vchat.common.util.ParamsUtils;

public class ContactUpdateManager {
    private static ContactUpdateManager instance;
    /**
     * Maps each in-flight key to its waiting callbacks; a key is present only while its request
     * runs.
     */
    private HashMap<Object, List<IRequestCallBack>> callbacksMap = new HashMap<>();
    private Lock lock = new ReentrantLock();

    private ContactUpdateManager() {

    }

    public static ContactUpdateManager getInstance() {
        synchronized (UserManager.class) {
            if (instance == null) {
                instance = new ContactUpdateManager();
            }
        }

        return instance;
    }

    public void updateUserById(long id, IRequestCallBack<UserBase> back) {
        // The long id is boxed to a Long key, and requestUserInfo reuses that same Long to find
        // the list later, so the lookups match.
        if (addPendingCallback(id, back)) return;

        requestUserInfo("slave_id", id);
    }

    public void updateUserByRyId(String ryId, IRequestCallBack<UserBase> back) {
        if (addPendingCallback(ryId, back)) return;


        requestUserInfo("slave_ry_id", ryId);
    }

    public void updateGroupChat(String key, IRequestCallBack<GroupChatInfo> back) {
        if (addPendingCallback(key, back)) return;

        requestGroupChatInfo(key);
    }

    public void updateUserIfStale(UserBase user, IRequestCallBack<UserBase> back) {
        // The logged-in user is never refreshed here, and its callback is not called at all.
        if (user.getUserId() == User.getHelper().getUserId()) return;

        // refresh from the server once the cached user is older than one day
        long timeInterval = System.currentTimeMillis() - user.getUpdateTime();
        // 86400000 ms is 24 hours. A user updated 25 hours ago gives 90000000, which exceeds it
        // and triggers a server fetch; anything within a day is answered at once from the cached
        // object.
        if (timeInterval > 86400000L) {
            updateUserById(user.getUserId(), back);
        } else {
            if (back != null) {
                back.onSuccess(user);
            }
        }
    }

    /**
     * Returns true when a request for this key is already running, telling the caller not to start
     * another. Returns false after creating the list, which makes the caller responsible for
     * starting the request.
     */
    private boolean addPendingCallback(Object key, IRequestCallBack callback) {
        lock.lock();
        List<IRequestCallBack> callbacks = callbacksMap.get(key);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            callbacks.add(callback);
            callbacksMap.put(key, callbacks);
            lock.unlock();
            return false;
        }

        callbacks.add(callback);
        lock.unlock();
        return true;
    }

    private void requestUserInfo(final String key, final Object value) {
        final Map params = new WeakHashMap();
        params.put(key, value);

        RxTools.executeInBackground(new RxTools.IRxNewThreadWithError<User>() {
            @Override
            public User doInBackground(Object o) {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/getOtherUserInfo");
                ParamsUtils.passThrough(params);
                builder.setParams(params);
                return (User) builder.buildSync(User.class).execute();
            }

            @Override
            public void onResult(User result) {
                // The same key object that was passed in is handed on, so notification finds the
                // list registered under it.
                saveUserAndNotify(result, value);
            }

            @Override
            public void handleError(Throwable throwable) {
                dispatchFailure(value);
            }
        });
    }

    private void requestGroupChatInfo(String key) {
        final IGroupChatProvider provider = ProviderFactory.getInstance().getGroupChatProvider();
        RxTools.executeInBackground(new RxTools.IRxNewThreadWithError<GroupChatInfo>() {
            @Override
            public GroupChatInfo doInBackground(Object o) {
                try {
                    // Any exception from the provider becomes a null result, which onResult
                    // reports as a failure to every waiter.
                    return provider.getGroupByKey(null, key);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onResult(GroupChatInfo result) {
                lock.lock();
                List<IRequestCallBack> callbacks = callbacksMap.get(key);
                if (callbacks != null) {
                    // The list is removed before unlocking, and the callbacks run outside the
                    // lock, so a callback that asks again for this key starts a new request
                    // instead of joining a finished one.
                    callbacksMap.remove(key);
                    lock.unlock();

                    for (IRequestCallBack callback : callbacks) {
                        if (callback != null) {
                            if (result == null){
                                callback.onFailure(result);
                            }else {
                                callback.onSuccess(result);
                            }
                        }
                    }
                } else {
                    lock.unlock();
                }
            }

            @Override
            public void handleError(Throwable throwable) {

            }
        });
    }

    private void saveUserAndNotify(UserBase userBase, Object key) {
        final UserBase user = userBase;
        RxTools.executeInBackground(new RxTools.IRxNewThreadWithError<Object>() {
            @Override
            public UserBase doInBackground(Object o) {
                // The user is saved through the relation provider before any callback runs; if
                // saving throws, handleError reports failure to all waiters even though the fetch
                // itself succeeded.
                ProviderFactory.getInstance().getRelationProvider().saveUserBase(user);
                return user;
            }

            @Override
            public void onResult(Object result) {
                lock.lock();
                List<IRequestCallBack> callBacks = callbacksMap.get(key);
                if (callBacks != null) {
                    callbacksMap.remove(key);
                    lock.unlock();
                    for (IRequestCallBack callBack : callBacks) {
                        if (callBack != null) {
                            // Callbacks receive the fetched user object, not the onResult
                            // argument.
                            callBack.onSuccess(user);
                        }
                    }
                } else {
                    lock.unlock();
                }
            }

            @Override
            public void handleError(Throwable throwable) {
                dispatchFailure(key);
            }
        });
    }

    private void dispatchFailure(Object key) {
        lock.lock();
        List<IRequestCallBack> callBacks = callbacksMap.get(key);
        if (callBacks != null) {
            callbacksMap.remove(key);
            lock.unlock();

            for (IRequestCallBack callBack : callBacks) {
                if (callBack != null) {
                    // Failures carry no error detail; every waiter gets onFailure(null).
                    callBack.onFailure(null);
                }
            }
        } else {

            lock.unlock();
        }
    }
}
