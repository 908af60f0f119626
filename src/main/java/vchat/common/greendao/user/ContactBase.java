/*
 * Stores one phone-contact entry, linked to a UserBase by userId and kept as a DAO entity.
 * compareTo orders entries by contact nickname using an alphabetic rule that works one character
 * at a time. Empty names sort first, letters sort by their uppercase form, and characters that
 * CharUtil.isValidNickname rejects fall into a "#" group placed after the letters. The linked user
 * is loaded lazily through the attached DaoSession, which must be set before getUser, delete,
 * refresh or update.
 */
package vchat.common.greendao.user;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

import vchat.common.ContactBaseDao;
import vchat.common.DaoSession;
import vchat.common.UserBaseDao;
import vchat.common.util.CharUtil;

/**
 * Comparison uses only contactNickname, so two entries with the same nickname compare as 0 even
 * when other fields differ.
 */
public class ContactBase implements Comparable<ContactBase>{

   private String globalId;
   private String telephone;

   // 用户id
   private long userId = 0;

   private UserBase user = null;// 联系人简单信息

   @Nullable
   private String contactNickname;

   public ContactBase(String globalId, String telephone, String contactNickname, long userId) {
      this.globalId = globalId;
      this.telephone = telephone;
      this.contactNickname = contactNickname;
      this.userId = userId;
   }

   private String getShowName(){
      return contactNickname;
   }

   @Override
   public int compareTo(ContactBase user) {
      return contactCompare(this.getShowName(), user.getShowName());
   }

   /**
    * Example: "Ann" and "amy" both start with "A", so the call recurses on "nn" and "my"; there
    * "N" is after "M" and the result is positive. A name that runs out first is empty and sorts
    * first, so "Al" comes before "Alan".
    */
   private int contactCompare(String name1, String name2) {
      if (TextUtils.isEmpty(name1) && TextUtils.isEmpty(name2)) {
         return 0;
      } else if (TextUtils.isEmpty(name1)) {
         return -1;
      } else if (TextUtils.isEmpty(name2)) {
         return 1;
      }

      String upEng1 = getFirstEnglishName(name1);
      String upEng2 = getFirstEnglishName(name2);

      // Equal first keys drop one character from each name and compare the rest. Two different
      // characters that both map to "#" count as equal here.
      if (upEng1.equals(upEng2)){
         return contactCompare(name1.substring(1), name2.substring(1));
      }

      // Exactly one side in the "#" group decides the order outright: that side goes last.
      boolean header1 = upEng1.startsWith("#");
      boolean header2 = upEng2.startsWith("#");
      if (header1 ^ header2) {
         return header1 ? 1 : -1;
      }
      return upEng1.substring(0, 1).compareTo(upEng2.substring(0, 1));
   }

   private String getFirstEnglishName(String in) {
      return getFirstName(in).toUpperCase().substring(0, 1);
   }

   /**
    * A first character that fails CharUtil.isValidNickname is replaced by "#", so every such
    * character shares one bucket.
    */
   private String getFirstName(String in) {
      if (in.length() > 0){
         String firstStr =  in.substring(0, 1);
         return CharUtil.isValidNickname(firstStr) ? firstStr : "#";
      }else {
         return null;
      }
   }


   /**
    * To-one relationship, resolved on first access.
    */
   public UserBase getUser() {
      long __key = this.userId;
      // Reloads whenever userId has changed since the last load. The database call runs unlocked,
      // and only the update of the cached pair is synchronized.
      if (userResolvedKey == null || !userResolvedKey.equals(__key)) {
         final DaoSession daoSession = this.daoSession;
         if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
         }
         UserBaseDao targetDao = daoSession.getUserBaseDao();
         UserBase userNew = targetDao.load(__key);
         synchronized (this) {
            user = userNew;
            userResolvedKey = __key;
         }
      }
      return user;
   }

   /** called by internal mechanisms, do not call yourself. */
   public void setUser(UserBase user) {
      // Rewrites userId from the given user and records it as resolved, so getUser returns this
      // object without a load.
      if (user == null) {
         throw new DaoException(
            "To-one property 'userId' has not-null constraint; cannot set to-one to null");
      }
      synchronized (this) {
         this.user = user;
         userId = user.getUserId();
         userResolvedKey = userId;
      }
   }



   /** Used to resolve relations */
   transient private DaoSession daoSession;

   /** Used for active entity operations. */
   transient private ContactBaseDao myDao;

   /**
    * Null until the first resolution; it holds the userId that the cached user belongs to.
    */
   private transient Long userResolvedKey;

   public String getGlobalId() {
      return globalId;
   }

   public void setGlobalId(String globalId) {
      this.globalId = globalId;
   }

   public String getTelephone() {
      return telephone;
   }

   public void setTelephone(String telephone) {
      this.telephone = telephone;
   }

   public String getContactNickname() {
      return contactNickname;
   }

   public void setContactNickname(String contactNickname) {
      this.contactNickname = contactNickname;
   }

   public long getUserId() {
      return userId;
   }

   public void setUserId(long userId) {
      this.userId = userId;
   }

   /**
    * Convenient call for {@link AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
   public void delete() {
      if (myDao == null) {
         throw new DaoException("Entity is detached from DAO context");
      }
      myDao.delete(this);
   }

   /**
    * Convenient call for {@link AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
   public void refresh() {
      if (myDao == null) {
         throw new DaoException("Entity is detached from DAO context");
      }
      myDao.refresh(this);
   }

   /**
    * Convenient call for {@link AbstractDao#update(Object)}.
    * Entity must attached to an entity context.
    */
   public void update() {
      if (myDao == null) {
         throw new DaoException("Entity is detached from DAO context");
      }
      myDao.update(this);
   }

   /** called by internal mechanisms, do not call yourself. */
   public void __setDaoSession(DaoSession daoSession) {
      this.daoSession = daoSession;
      // Passing null detaches the entity, so the DAO-backed methods then throw DaoException.
      myDao = daoSession != null ? daoSession.getContactBaseDao() : null;
   }

   public ContactBase() {
   }
}
