/*
 * Opens the greenDAO database user_db_1.db with a session whose identity scope is None, so every
 * load builds a fresh entity instead of returning a cached one. The tests cover round trips of
 * four entity types and insertOrReplace overwriting rows that share group and user or day and
 * model. They also cover DBHelper.relationIs matching a relation bit, and MigrationHelper keeping
 * old rows while filling columns added later.
 */
package vchat.common.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import vchat.common.DaoMaster;
import vchat.common.DaoSession;
import vchat.common.DayCountDao;
import vchat.common.GroupChatMemberDB2Dao;
import vchat.common.UserBaseDao;
import vchat.common.greendao.count.DayCount;
import vchat.common.greendao.groupchat.GroupChatMemberDB2;
import vchat.common.greendao.user.ContactBase;
import vchat.common.greendao.user.UserBase;

@RunWith(RobolectricTestRunner.class)

public class DaoSessionTest {

    /**
     * Kept alongside the session for the raw SQL of the migration test.
     */
    private Database db;
    private DaoSession session;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        // DaoMaster.OpenHelper is abstract, hence the empty anonymous subclass; getWritableDb
        // creates the tables on first open.
        db = new DaoMaster.OpenHelper(context, "user_db_1.db") {
        }.getWritableDb();
        session = new DaoMaster(db).newSession(IdentityScopeType.None);
    }

    /**
     * Ids are derived from the user id (g7 and ry7 for 7), and equal arguments give equal
     * entities, which the first assertion relies on.
     */
    private static UserBase user(long id, int relation, String nickname) {
        return new UserBase(id, "g" + id, "ry" + id, relation, nickname, "", 1, "", "", 0, 1000L);
    }

    @Test
    public void userContactGroupMemberAndDayCountComeBack() {
        session.getUserBaseDao().insertOrReplace(user(7, UserBase.RELATION_FRIEND, "Ann"));
        session.getContactBaseDao().insertOrReplace(new ContactBase("g7", "555", "Ann", 7));
        session.getGroupChatMemberDB2Dao().insertOrReplace(new GroupChatMemberDB2(null, 7, 3, "A", 10L));
        session.getDayCountDao().insertOrReplace(new DayCount(19000L, "newbie", 1));

        // With no identity scope, load returns a new object, so equality is checked rather than
        // identity.
        assertEquals(user(7, UserBase.RELATION_FRIEND, "Ann"), session.getUserBaseDao().load(7L));
        // the contact reaches its user through the session
        assertEquals("Ann", session.getContactBaseDao().load("g7").getUser().getNickname());
        GroupChatMemberDB2 member = session.getGroupChatMemberDB2Dao().queryBuilder()
                .where(GroupChatMemberDB2Dao.Properties.GroupId.eq(3L)).unique();
        assertEquals("A", member.getNickName());
        assertEquals(1, session.getDayCountDao().queryBuilder()
                .where(DayCountDao.Properties.Day.eq(19000L), DayCountDao.Properties.Model.eq("newbie")).unique().getCount());
    }

    @Test
    public void sameGroupAndUserOrDayAndModelReplaceTheRow() {
        GroupChatMemberDB2Dao members = session.getGroupChatMemberDB2Dao();
        members.insertOrReplace(new GroupChatMemberDB2(null, 7, 3, "A", 10L));
        // Same user 7 in group 3: this row replaces the first, so the group ends up with two rows.
        members.insertOrReplace(new GroupChatMemberDB2(null, 7, 3, "B", 20L));
        members.insertOrReplace(new GroupChatMemberDB2(null, 8, 3, "C", 30L));
        List<GroupChatMemberDB2> list = members.queryBuilder()
                .where(GroupChatMemberDB2Dao.Properties.GroupId.eq(3L))
                .orderAsc(GroupChatMemberDB2Dao.Properties.JoinTime).list();
        assertEquals(2, list.size());
        // Ordered by JoinTime, B (20) comes before C (30), and A (10) is gone.
        assertEquals("B", list.get(0).getNickName());

        session.getDayCountDao().insertOrReplace(new DayCount(19000L, "newbie", 1));
        // Same day 19000 and model newbie: the row is replaced, leaving one row with count 2.
        session.getDayCountDao().insertOrReplace(new DayCount(19000L, "newbie", 2));
        assertEquals(1, session.getDayCountDao().count());
        assertEquals(2, session.getDayCountDao().loadAll().get(0).getCount());
    }

    @Test
    public void relationIsMatchesTheBitNotTheValue() {
        UserBaseDao dao = session.getUserBaseDao();
        dao.insertOrReplace(user(1, UserBase.RELATION_FRIEND, "a"));
        // This relation holds the friend bit together with bit 1, yet relationIs still counts it
        // as a friend.
        dao.insertOrReplace(user(2, UserBase.RELATION_FRIEND | 1, "b"));
        dao.insertOrReplace(user(3, UserBase.RELATION_BLOCK, "c"));
        List<UserBase> friends = dao.queryBuilder()
                .where(DBHelper.relationIs(UserBaseDao.Properties.Relation, UserBase.RELATION_FRIEND))
                .orderAsc(UserBaseDao.Properties.UserId).list();
        assertEquals(2, friends.size());
        // Ordered by UserId, index 1 is user 2, the one with the combined relation.
        assertEquals(2L, friends.get(1).getUserId());
        List<UserBase> blocked = dao.queryBuilder()
                .where(DBHelper.relationIs(UserBaseDao.Properties.Relation, UserBase.RELATION_BLOCK)).list();
        assertSame(1, blocked.size());
        assertEquals(true, blocked.get(0).isBlock());
    }

    @Test
    public void migrationKeepsRowsAndFillsNewColumns() {
        // a USER_BASE table from before is_vip existed
        UserBaseDao.dropTable(db, false);
        // The old table has only five columns; ryId and the VIP column are absent.
        db.execSQL("CREATE TABLE \"USER_BASE\" (\"userId\" INTEGER PRIMARY KEY NOT NULL, \"nickname\" TEXT,"
                + " \"relation\" INTEGER NOT NULL, \"sex\" INTEGER NOT NULL, \"updateTime\" INTEGER NOT NULL)");
        db.execSQL("INSERT INTO \"USER_BASE\" VALUES (?, ?, ?, ?, ?)", new Object[]{5L, "Old", 2, 1, 99L});

        MigrationHelper.migrate(db, UserBaseDao.class);

        // After migrate the old row keeps its copied values; the new number column reads 0 and the
        // new text column reads null.
        UserBase old = session.getUserBaseDao().load(5L);
        assertEquals("Old", old.getNickname());
        assertEquals(0, old.getVip());
        assertNull(old.getRyId());
        // The migrated table also takes new rows, giving two in all.
        session.getUserBaseDao().insertOrReplace(user(6, 0, "New"));
        assertEquals(2, session.getUserBaseDao().count());
    }
}
