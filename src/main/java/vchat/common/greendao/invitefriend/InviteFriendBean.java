/*
 * Stores one friend-invite record per user, kept as a DAO entity. The status and time are packed
 * into one string of the form "value_time". The record is built from an incoming invite notice
 * through obtain and merged into an existing record through copyData. The linked UserBase is
 * loaded lazily by userId through the attached DaoSession. Loading the linked user and calling
 * delete, refresh or update all require __setDaoSession to have been called with a session first;
 * otherwise they throw DaoException.
 */
package vchat.common.greendao.invitefriend;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

import vchat.common.DaoSession;
import vchat.common.InviteFriendBeanDao;
import vchat.common.UserBaseDao;
import vchat.common.greendao.im.ImInviteNtfMessageBean;
import vchat.common.greendao.user.UserBase;

public class InviteFriendBean {

   /**
    * 邀请相关的状态
    */
   public enum InviteStatus {
      /**
       * The numbers are what the status string stores, so existing rows depend on ACCEPT being 10
       * and APPLY being 20.
       */
      ACCEPT(10), APPLY(20);

      private int value = 10;

      private InviteStatus(int value) {
         this.value = value;
      }

      /**
       * Any value that matches neither constant, such as 0 or 30, maps to ACCEPT rather than
       * failing.
       */
      public static InviteStatus setValue(int value) {
         for (InviteStatus status: values()) {
            if (value == status.getValue()) {
               return status;
            }
         }
         return ACCEPT;

      }

      public int getValue(){
         return value;
      }
   }

   public long userId;

   private UserBase contactBean;// 联系人简单信息

   /**
    * 邀请的状态
    * eg：  10_1532948621247
    * int值_邀请时间
    */
   public String inviteStatus;
   /**
    * 是否已读
    * 1：已读
    * 0：未读
    */
   public int isRead = 0;
   /**
    * 邀请的信息内容
    */
   public String message;
   /**
    * 邀请时间  1532948621247
    */
   public long inviteTime;

   /**
    * Example: APPLY and 1532948621247 give "20_1532948621247".
    */
   public static String generateStatus(InviteStatus status, long inviteTime) {
      String statusStr = status.getValue() + "_" + inviteTime;
      return statusStr;
   }

   public InviteFriendBean(long userId, String inviteStatus, long inviteTime, int isRead, String message) {
      this.userId = userId;
      this.inviteStatus = inviteStatus;
      this.inviteTime = inviteTime;
      this.isRead = isRead;
      this.message = message;
   }

   public InviteFriendBean(){
      this.isRead = 0;

   }

   public long getInviteTime() {
      return inviteTime;
   }

   public void setInviteTime(long inviteTime) {
      this.inviteTime = inviteTime;
   }


   /**
    * Uses the current inviteTime, so setInviteTime must run first; obtain keeps that order.
    */
   public void generateStatus(InviteStatus status) {
      inviteStatus = status.getValue() + "_" + inviteTime;
   }

   /**
    * Reads only the part before the first underscore, so "20_1532948621247" gives APPLY. A null
    * status or a non-numeric prefix throws instead of falling back.
    */
   public InviteStatus getInviteStatusType() {
      String[] split = inviteStatus.split("_");
      int anInt = Integer.parseInt(split[0]);
      return InviteStatus.setValue(anInt);
   }

   /**
    * Builds a record from an invite notice. The operation "Request" (case-sensitive) becomes an
    * unread APPLY, and any other operation becomes ACCEPT marked read (1). The notice, its
    * operation and its operation user must be non-null.
    */
   public static InviteFriendBean obtain(ImInviteNtfMessageBean bean) {

      InviteFriendBean impl = new InviteFriendBean();

      impl.setUserId(bean.getOperationUser().getUserId());
      impl.setInviteTime(bean.getInviteTime());
      impl.setIsRead(0);
      if(bean.getOperation().equals("Request")){
         impl.generateStatus(InviteStatus.APPLY);
      } else {
         impl.generateStatus(InviteStatus.ACCEPT);
         impl.setIsRead(1);
      }

      impl.setMessage(bean.getMessage());
      return impl;

   }

   /**
    * Copies everything but userId and the cached contact, so the target keeps its identity while
    * taking the newer state.
    */
   public void copyData(InviteFriendBean bean) {
      setIsRead(bean.getIsRead());
      setMessage(bean.getMessage());
      setInviteTime(bean.getInviteTime());
      setInviteStatus(bean.getInviteStatus());
   }


   /**
    * To-one relationship, resolved on first access.
    */
   public UserBase getContactBean() {
      long __key = this.userId;
      // Loads again whenever userId has changed since the last load. The query runs outside the
      // lock, and only the assignment of the cached user and key is synchronized.
      if (contactBeanResolvedKey == null || !contactBeanResolvedKey.equals(__key)) {
         final DaoSession daoSession = this.daoSession;
         if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
         }
         UserBaseDao targetDao = daoSession.getUserBaseDao();
         UserBase contactBeanNew = targetDao.load(__key);
         synchronized (this) {
            contactBean = contactBeanNew;
            contactBeanResolvedKey = __key;
         }
      }
      return contactBean;
   }

   /** called by internal mechanisms, do not call yourself. */
   public void setContactBean(UserBase contactBean) {
      // Setting the contact also rewrites userId from it and marks it resolved, so a later
      // getContactBean returns this object without a database load.
      if (contactBean == null) {
         throw new DaoException(
            "To-one property 'userId' has not-null constraint; cannot set to-one to null");
      }
      synchronized (this) {
         this.contactBean = contactBean;
         userId = contactBean.getUserId();
         contactBeanResolvedKey = userId;
      }
   }

   /** Used to resolve relations */
   transient private DaoSession daoSession;

   /** Used for active entity operations. */
   transient private InviteFriendBeanDao myDao;

   /**
    * Null until the first load; it stores the key the cached contact was loaded for.
    */
   private transient Long contactBeanResolvedKey;

   public long getUserId() {
      return userId;
   }

   public void setUserId(long userId) {
      this.userId = userId;
   }

   public int getIsRead() {
      return isRead;
   }

   public void setIsRead(int isRead) {
      this.isRead = isRead;
   }

   public String getMessage() {
      return message;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public String getInviteStatus() {
      return inviteStatus;
   }

   public void setInviteStatus(String inviteStatus) {
      this.inviteStatus = inviteStatus;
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
      // A null session detaches the entity, after which delete, refresh, update and getContactBean
      // throw.
      this.daoSession = daoSession;
      myDao = daoSession != null ? daoSession.getInviteFriendBeanDao() : null;
   }
}
