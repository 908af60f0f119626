/*
 * Gives each user id its own greenDAO database file and session, created on first request and
 * cached in a static map for the life of the process. The constructor opens the database for
 * writing at once, so any schema upgrade runs during the first getInstance call for that user.
 * Other code reaches entities through the generic helpers, which pick the DAO from the entity
 * class.
 */
package vchat.common.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.ThreadChecker;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;

import vchat.common.DaoMaster;
import vchat.common.DaoSession;
import vchat.common.manager.UserManager;

public class DbManager {
    private String dbName;
    private DaoSession daoSession;
    private MySQLiteOpenHelper dbHelper;

    private DbManager(Context context, String dbName) {
        this.dbName = dbName;
        dbHelper = new MySQLiteOpenHelper(context, dbName);
        DaoMaster daoMaster = new DaoMaster(dbHelper.getWritableDb());
        // IdentityScopeType.None turns off greenDAO's entity cache, so every load builds new
        // objects.
        daoSession = daoMaster.newSession(IdentityScopeType.None);
    }

    private static ConcurrentHashMap<Long, DbManager> instances = new ConcurrentHashMap<>();

    public static DbManager getInstance(Context context, long userId) {
        ThreadChecker.check();
        DbManager manager = instances.get(userId);

        if (manager == null) {
            // The second lookup under the lock keeps two threads from opening two helpers for the
            // same file. All users share this one lock.
            synchronized (DbManager.class) {
                manager = instances.get(userId);
                if (manager == null) {
                    // For example, user id 42 maps to user_db_42.db.
                    manager = new DbManager(context, "user_db_" + userId + ".db");
                    instances.put(userId, manager);
                }
            }
        }

        return manager;
    }

    public static DbManager getCurrentUserInstance() {
        return getInstance(KlCore.getContext(), UserManager.getInstance().getUserInfo().userId);
    }

    public String getDbName() {
        return dbName;
    }

    public SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    public <T> List<T> loadAll(Class<T> cls) {
        AbstractDao<T, ?> abstractDao = (AbstractDao<T, ?>) daoSession.getDao(cls);
        List<T> result = (List<T>) abstractDao.loadAll();
        return result;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @SuppressWarnings("unchecked")
    private <T> AbstractDao<T, ?> getDaoFor(T entity) {
        // The DAO is chosen from the entity's runtime class, which must be an entity type the
        // session knows.
        return (AbstractDao<T, ?>) daoSession.getDao(entity.getClass());
    }

    // library methods

    public <T> QueryBuilder<T> queryBuilder(Class<T> clz) {
        return daoSession.queryBuilder(clz);
    }

    public <T> void save(T t) {
        // Inserts a new row, or overwrites the row with the same primary key.
        getDaoFor(t).insertOrReplace(t);
    }

    public <T> void saveAll(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        getDaoFor(list.get(0)).deleteInTx(list);
    }
}
