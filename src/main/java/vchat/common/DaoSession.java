/*
 * Builds one greenDAO session over a single database. For each of sixteen entity types, the
 * constructor takes the shared DaoConfig for that DAO class from the map passed in, clones it and
 * gives the clone an identity scope of the requested type. It then builds the DAO on that clone
 * and registers the DAO under its entity class. The base session's generic calls reach a DAO
 * through that registry, while getters expose nine of the DAOs directly. All work happens in the
 * constructor and every field is final, so the set of DAOs is fixed for the session's lifetime.
 */
package vchat.common;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.count.DayCount;
import vchat.common.greendao.emotion.EmojiDbHistory;
import vchat.common.greendao.emotion.StickerDbFavorite;
import vchat.common.greendao.emotion.StickerDbHistory;
import vchat.common.greendao.faceu.FaceBean;
import vchat.common.greendao.groupchat.GroupChatDB2;
import vchat.common.greendao.groupchat.GroupChatMemberDB2;
import vchat.common.greendao.im.chat.StrangerChatRecordBean;
import vchat.common.greendao.invitefriend.InviteFriendBean;
import vchat.common.greendao.reward.RewardCount;
import vchat.common.greendao.user.ContactBase;
import vchat.common.greendao.user.ContactCache;
import vchat.common.greendao.user.UserBase;
import vchat.common.greendao.user.UserSayHi;
import vchat.common.greendao.user.UserSource;
import vchat.common.greendao.user.Visitor;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configs, one for each DAO below. Because each is a clone,
     * initIdentityScope in the constructor sets up a scope for this session instead of changing
     * the config held in the caller's map.
     */
    private final DaoConfig inviteFriendConfig;
    private final DaoConfig groupChatConfig;
    private final DaoConfig groupChatMemberConfig;
    private final DaoConfig dayCountConfig;
    private final DaoConfig contactCacheConfig;
    private final DaoConfig visitorConfig;
    private final DaoConfig userSourceConfig;
    private final DaoConfig contactBaseConfig;
    private final DaoConfig userBaseConfig;
    private final DaoConfig userSayHiConfig;
    private final DaoConfig rewardCountConfig;
    private final DaoConfig strangerChatRecordConfig;
    private final DaoConfig faceBeanConfig;
    private final DaoConfig stickerDbHistoryConfig;
    private final DaoConfig emojiDbHistoryConfig;
    private final DaoConfig stickerDbFavoriteConfig;

    /**
     * DAOs built on the configs above; each is tied to this session through the second constructor
     * argument.
     */
    private final InviteFriendBeanDao inviteFriendBeanDao;
    private final GroupChatDB2Dao groupChatDB2Dao;
    private final GroupChatMemberDB2Dao groupChatMemberDB2Dao;
    private final DayCountDao dayCountDao;
    private final ContactCacheDao contactCacheDao;
    private final VisitorDao visitorDao;
    private final UserSourceDao userSourceDao;
    private final ContactBaseDao contactBaseDao;
    private final UserBaseDao userBaseDao;
    private final UserSayHiDao userSayHiDao;
    private final RewardCountDao rewardCountDao;
    private final StrangerChatRecordBeanDao strangerChatRecordBeanDao;
    private final FaceBeanDao faceBeanDao;
    private final StickerDbHistoryDao stickerDbHistoryDao;
    private final EmojiDbHistoryDao emojiDbHistoryDao;
    private final StickerDbFavoriteDao stickerDbFavoriteDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        // The base session has to hold the database and its DAO registry before registerDao is
        // called at the end of this constructor.
        super(db);

        // Each config is looked up by its DAO class, so the map must hold an entry for all sixteen
        // DAO classes; a missing one makes get return null and the clone call throw a
        // NullPointerException.
        inviteFriendConfig = daoConfigMap.get(InviteFriendBeanDao.class).clone();
        // The same scope type is applied to every DAO: with IdentityScopeType.None nothing is
        // cached, while with Session repeated loads of one key return the same object within this
        // session.
        inviteFriendConfig.initIdentityScope(type);

        groupChatConfig = daoConfigMap.get(GroupChatDB2Dao.class).clone();
        groupChatConfig.initIdentityScope(type);

        groupChatMemberConfig = daoConfigMap.get(GroupChatMemberDB2Dao.class).clone();
        groupChatMemberConfig.initIdentityScope(type);

        dayCountConfig = daoConfigMap.get(DayCountDao.class).clone();
        dayCountConfig.initIdentityScope(type);

        contactCacheConfig = daoConfigMap.get(ContactCacheDao.class).clone();
        contactCacheConfig.initIdentityScope(type);

        visitorConfig = daoConfigMap.get(VisitorDao.class).clone();
        visitorConfig.initIdentityScope(type);

        userSourceConfig = daoConfigMap.get(UserSourceDao.class).clone();
        userSourceConfig.initIdentityScope(type);

        contactBaseConfig = daoConfigMap.get(ContactBaseDao.class).clone();
        contactBaseConfig.initIdentityScope(type);

        userBaseConfig = daoConfigMap.get(UserBaseDao.class).clone();
        userBaseConfig.initIdentityScope(type);

        userSayHiConfig = daoConfigMap.get(UserSayHiDao.class).clone();
        userSayHiConfig.initIdentityScope(type);

        rewardCountConfig = daoConfigMap.get(RewardCountDao.class).clone();
        rewardCountConfig.initIdentityScope(type);

        strangerChatRecordConfig = daoConfigMap.get(StrangerChatRecordBeanDao.class).clone();
        strangerChatRecordConfig.initIdentityScope(type);

        faceBeanConfig = daoConfigMap.get(FaceBeanDao.class).clone();
        faceBeanConfig.initIdentityScope(type);

        stickerDbHistoryConfig = daoConfigMap.get(StickerDbHistoryDao.class).clone();
        stickerDbHistoryConfig.initIdentityScope(type);

        emojiDbHistoryConfig = daoConfigMap.get(EmojiDbHistoryDao.class).clone();
        emojiDbHistoryConfig.initIdentityScope(type);

        stickerDbFavoriteConfig = daoConfigMap.get(StickerDbFavoriteDao.class).clone();
        stickerDbFavoriteConfig.initIdentityScope(type);

        // DAOs are built only after every config is scoped, because each DAO takes its table,
        // statements and identity scope from the config it is handed; passing this links the DAO
        // back to the session.
        inviteFriendBeanDao = new InviteFriendBeanDao(inviteFriendConfig, this);
        groupChatDB2Dao = new GroupChatDB2Dao(groupChatConfig, this);
        groupChatMemberDB2Dao = new GroupChatMemberDB2Dao(groupChatMemberConfig, this);
        dayCountDao = new DayCountDao(dayCountConfig, this);
        contactCacheDao = new ContactCacheDao(contactCacheConfig, this);
        visitorDao = new VisitorDao(visitorConfig, this);
        userSourceDao = new UserSourceDao(userSourceConfig, this);
        contactBaseDao = new ContactBaseDao(contactBaseConfig, this);
        userBaseDao = new UserBaseDao(userBaseConfig, this);
        userSayHiDao = new UserSayHiDao(userSayHiConfig, this);
        rewardCountDao = new RewardCountDao(rewardCountConfig, this);
        strangerChatRecordBeanDao = new StrangerChatRecordBeanDao(strangerChatRecordConfig, this);
        faceBeanDao = new FaceBeanDao(faceBeanConfig, this);
        stickerDbHistoryDao = new StickerDbHistoryDao(stickerDbHistoryConfig, this);
        emojiDbHistoryDao = new EmojiDbHistoryDao(emojiDbHistoryConfig, this);
        stickerDbFavoriteDao = new StickerDbFavoriteDao(stickerDbFavoriteConfig, this);

        // Keys here are entity classes, not DAO classes. The base session's insert, load, update,
        // delete and query methods find the DAO by the class of the entity or of the requested
        // type, so an entity type left out of this list cannot be handled there even though its
        // DAO field exists.
        registerDao(InviteFriendBean.class, inviteFriendBeanDao);
        registerDao(GroupChatDB2.class, groupChatDB2Dao);
        registerDao(GroupChatMemberDB2.class, groupChatMemberDB2Dao);
        registerDao(DayCount.class, dayCountDao);
        registerDao(ContactCache.class, contactCacheDao);
        registerDao(Visitor.class, visitorDao);
        registerDao(UserSource.class, userSourceDao);
        registerDao(ContactBase.class, contactBaseDao);
        registerDao(UserBase.class, userBaseDao);
        registerDao(UserSayHi.class, userSayHiDao);
        registerDao(RewardCount.class, rewardCountDao);
        registerDao(StrangerChatRecordBean.class, strangerChatRecordBeanDao);
        registerDao(FaceBean.class, faceBeanDao);
        registerDao(StickerDbHistory.class, stickerDbHistoryDao);
        registerDao(EmojiDbHistory.class, emojiDbHistoryDao);
        registerDao(StickerDbFavorite.class, stickerDbFavoriteDao);
    }


    /**
     * Getters exist for nine of the sixteen DAOs; the other seven are reached only through the
     * base session's lookup by entity class.
     */
    public ContactBaseDao getContactBaseDao() {
        return contactBaseDao;
    }

    public DayCountDao getDayCountDao() {
        return dayCountDao;
    }

    public GroupChatDB2Dao getGroupChatDB2Dao() {
        return groupChatDB2Dao;
    }

    public GroupChatMemberDB2Dao getGroupChatMemberDB2Dao() {
        return groupChatMemberDB2Dao;
    }

    public InviteFriendBeanDao getInviteFriendBeanDao() {
        return inviteFriendBeanDao;
    }

    public RewardCountDao getRewardCountDao() {
        return rewardCountDao;
    }

    public StickerDbHistoryDao getStickerDbHistoryDao() {
        return stickerDbHistoryDao;
    }

    public UserBaseDao getUserBaseDao() {
        return userBaseDao;
    }

    public VisitorDao getVisitorDao() {
        return visitorDao;
    }
}
