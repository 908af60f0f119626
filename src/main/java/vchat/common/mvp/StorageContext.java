/*
 * Bundles one user's storage by building, at construction, a preferences store named after the
 * user id and a database manager for that user, then handing them out unchanged.
 */
package vchat.common.mvp;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.app.KlCore;

import vchat.common.greendao.DbManager;

/**
 * 管理和存储两件套：数据库和preferences的
 */
public class StorageContext {
    private long userId;
    private DbManager database;
    private SPUtils preferences;

    public StorageContext(long userId) {
        this.userId = userId;
        // The preferences store name is the user id written in decimal, so each user id gets its
        // own store.
        preferences = SPUtils.getInstance(String.valueOf(userId));
        database = DbManager.getInstance(KlCore.getContext(), userId);
    }

    public DbManager getDatabase() {
        return database;
    }

    public SPUtils getPreferences() {
        return preferences;
    }

    public long getUserId() {
        return userId;
    }
}
