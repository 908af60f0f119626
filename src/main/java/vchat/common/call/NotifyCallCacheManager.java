/*
 * Keeps one process-wide map from a ryId string to the most recent call cached for it, so that a
 * waiting call can be opened later. putCache replaces any earlier entry for the same id, and
 * removeCache also cancels the notification posted under that id. checkIncomingCall runs only when
 * the user is logged in and the manager is not suspended. It opens the first unexpired call it
 * meets on the current top activity and then empties the map.
 */
package vchat.common.call;

import android.app.Activity;
import android.text.TextUtils;

import com.kevin.core.app.AppManager;
import com.kevin.core.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.UserManager;
import vchat.common.util.NotificationUtil;

public class NotifyCallCacheManager {
    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily without explicit locking.
     */
    private static final class HOLDER{
        public static final NotifyCallCacheManager INSTANCE = new NotifyCallCacheManager();
    }

    public static NotifyCallCacheManager getInstance(){
        return HOLDER.INSTANCE;
    }

    /**
     * A concurrent map lets entries be added or removed while checkIncomingCall iterates; that
     * iteration sees a weakly consistent view.
     */
    ConcurrentHashMap<String,NotifyCallCache> caches = new ConcurrentHashMap<>();
    /**
     * While true, checkIncomingCall returns at once and leaves every cached call in place.
     */
    boolean suspended = false;
    public void setSuspended(boolean isSuspended){
        suspended = isSuspended;
    }

    /**
     * The concurrent map rejects a null key with NullPointerException; an unknown id returns null.
     */
    public NotifyCallCache getCache(String ryId){
        if (caches.containsKey(ryId)){
            return caches.get(ryId);
        }
        return null;
    }

    /**
     * A new entry is always built, so a second call for the same ryId overwrites the first one,
     * timestamp included.
     */
    public void putCache(String ryId, ImCallMessageBean callMessageBean, UserBase otherUser,long timestamp){
        NotifyCallCache cache = new NotifyCallCache();
        cache.setCallMessage(callMessageBean);
        cache.setTimestamp(timestamp);
        cache.bindUser(otherUser);
        caches.put(ryId,cache);
    }

    public void clearCaches(){
        caches.clear();
    }

    public void removeCache(String ryId){
        // Empty or unknown ids are ignored, so no notification is cancelled for them.
        if (!TextUtils.isEmpty(ryId) && caches.containsKey(ryId)){
            LogUtil.log("dev_callcache","删除缓存 ryid:"+ryId);
            NotificationUtil.getInstance().cancelNotification(ryId);
            caches.remove(ryId);
        }
    }

    public void checkIncomingCall(){
        if (UserManager.getInstance().isLoggedIn() && !suspended){
            LogUtil.log("dev_callcache","检查是否有来电电话");
            for (Map.Entry<String,NotifyCallCache> entry : caches.entrySet()){
                NotifyCallCache aCache = entry.getValue();
                if (null == aCache){
                    continue;
                }
                // Expired entries are skipped, and only the first unexpired one in map iteration
                // order is opened.
                if (!aCache.isExpired()){
                    LogUtil.log("dev_callcache","有有效的来电电话");
                    Activity topActivity = AppManager.getInstance().getCurrentActivity();
                    if (null != topActivity){
                        CallManager.getInstance().prepareCall(aCache.getCallMessage(),topActivity);
                        CallManager.getInstance().openFaceVideo(topActivity);
                    } else {
                        // With no top activity the method returns before clearing, so the call
                        // stays cached for a later check.
                        return;
                    }
                    break;
                }
            }
        } else {
            return;
        }
        // Runs only when logged in, not suspended and a top activity was found or no unexpired
        // call was pending, so any pending call is dropped after one such check.
        getInstance().clearCaches();
    }
}
