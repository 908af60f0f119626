/*
 * Adds this app's schema upgrade steps after the parent's onUpgrade. The version checks are
 * cumulative, so upgrading from version 2 runs the UserBase migration, creates DayCount and then
 * creates RewardCount. Upgrading from version 1 also creates Visitor.
 */
package vchat.common.greendao;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import vchat.common.DaoMaster;
import vchat.common.DayCountDao;
import vchat.common.RewardCountDao;
import vchat.common.UserBaseDao;
import vchat.common.VisitorDao;
import vchat.common.analytics.Analytics;

public class MySQLiteOpenHelper extends DaoMaster.OpenHelper {
    public MySQLiteOpenHelper(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        if (oldVersion <= 1) {
            // The true argument adds IF NOT EXISTS, so rerunning a step on an existing table does
            // nothing.
            runSafely(() -> VisitorDao.createTable(db, true));
        }

        if (oldVersion < 3) {
            runSafely(() -> MigrationHelper.migrate(db, UserBaseDao.class));
            runSafely(() -> DayCountDao.createTable(db, true));
        }

        if (oldVersion < 4) {
            runSafely(() -> RewardCountDao.createTable(db, true));
        }
    }

    // Reports a failing migration step to analytics, then rethrows it.
    private void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            Analytics.getInstance().reportThrowable(e);
            // Rethrowing stops the remaining steps and fails the upgrade. A Runnable can only
            // throw unchecked exceptions, so no throws declaration is needed.
            throw e;
        }
    }
}
