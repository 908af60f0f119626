/*
 * The greenDAO schema root for version 4. createAllTables creates the tables of sixteen DAOs, and
 * the constructor registers the same sixteen DAO classes. newSession builds a DaoSession over the
 * open database from the registered configurations. A new entity's DAO has to be added to both
 * lists to be created and usable.
 */
package vchat.common;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both DatabaseOpenHelper and AbstractDaoMaster. A database stored with a different
     * version goes through the helper's upgrade path.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        InviteFriendBeanDao.createTable(db, ifNotExists);
        GroupChatDB2Dao.createTable(db, ifNotExists);
        GroupChatMemberDB2Dao.createTable(db, ifNotExists);
        DayCountDao.createTable(db, ifNotExists);
        ContactCacheDao.createTable(db, ifNotExists);
        VisitorDao.createTable(db, ifNotExists);
        UserSourceDao.createTable(db, ifNotExists);
        ContactBaseDao.createTable(db, ifNotExists);
        UserBaseDao.createTable(db, ifNotExists);
        UserSayHiDao.createTable(db, ifNotExists);
        RewardCountDao.createTable(db, ifNotExists);
        StrangerChatRecordBeanDao.createTable(db, ifNotExists);
        FaceBeanDao.createTable(db, ifNotExists);
        StickerDbHistoryDao.createTable(db, ifNotExists);
        EmojiDbHistoryDao.createTable(db, ifNotExists);
        StickerDbFavoriteDao.createTable(db, ifNotExists);
    }

    /**
     * Abstract, so a concrete subclass decides how upgrades from older schema versions are
     * handled.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is passed because onCreate runs on a fresh database, where none of these
            // tables exist yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass call builds a DaoConfig for that DAO in daoConfigMap, which both
        // newSession methods pass on.
        super(db, SCHEMA_VERSION);
        registerDaoClass(InviteFriendBeanDao.class);
        registerDaoClass(GroupChatDB2Dao.class);
        registerDaoClass(GroupChatMemberDB2Dao.class);
        registerDaoClass(DayCountDao.class);
        registerDaoClass(ContactCacheDao.class);
        registerDaoClass(VisitorDao.class);
        registerDaoClass(UserSourceDao.class);
        registerDaoClass(ContactBaseDao.class);
        registerDaoClass(UserBaseDao.class);
        registerDaoClass(UserSayHiDao.class);
        registerDaoClass(RewardCountDao.class);
        registerDaoClass(StrangerChatRecordBeanDao.class);
        registerDaoClass(FaceBeanDao.class);
        registerDaoClass(StickerDbHistoryDao.class);
        registerDaoClass(EmojiDbHistoryDao.class);
        registerDaoClass(StickerDbFavoriteDao.class);
    }

    public DaoSession newSession() {
        // Uses the Session identity scope, in which an entity loaded by key within one session is
        // the same cached object on later loads.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets callers choose another scope, such as IdentityScopeType.None, to turn off entity
     * caching.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
