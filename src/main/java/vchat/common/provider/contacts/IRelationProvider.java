package vchat.common.provider.contacts;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.kevin.core.http.net.exception.RestException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import kotlin.Pair;

import vchat.common.greendao.im.ImInviteNtfVisitor;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.greendao.user.Visitor;
import vchat.common.model.GroupChatMember;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.group_chat.IGroupChatProvider;

public interface IRelationProvider extends IProvider {
    List<Visitor> getVisitors(@Nonnull StorageContext context);

    @Nonnull
    Map<String, UserBase>  getUserBasesByRyIds(List<String> ryIds);

    Map<Long, User> getUsersByIds(@Nonnull StorageContext context, Collection<Long> userIds) throws RestException;

    @Nonnull
    Map<Long, UserBase>  getUserBaseMapByIds(@Nonnull StorageContext context, List<Long> userIds);

    @Nonnull
    User getUserByRyId(String rongyunId) throws RestException;

    @Nullable
    UserBase getUserBase(long userId);

    @Nonnull
    UserBase fetchUserBase(long uid, boolean store) throws RestException;

    void refresh();

    void setRelationType(long userId, int relationType);

    void handleInviteNotify(@Nonnull ImInviteNtfVisitor message);

    void deleteUsersByIds(@Nonnull StorageContext context, long... userIds);

    void deleteUsers(@Nonnull StorageContext context, UserBase... users);

    boolean isContact(@Nonnull UserBase user);

    long countUsers(@Nonnull StorageContext context);

    @Nonnull
    List<UserBase> getAllUserBases();

    User fetchUser(long uid) throws RestException;

    @Nullable
    UserBase findUserBase(String account);

    void addGroupMembers(@Nonnull StorageContext context, @Nonnull List<? extends GroupChatMember> members);

    void addUsersByIds(@Nonnull StorageContext context, long... userIds);

    List<UserBase> searchUsers(@Nonnull String keyword);

    Pair<Long, Long> getUserIdRange(@Nonnull StorageContext context);

    User getUserById(long userId) throws RestException;

    /**
     * ProviderFactory.getGroupChatProvider passes this result on unchanged, null included.
     */
    @Nullable
    IGroupChatProvider getGroupChatProvider();

    @Nonnull
    List<UserBase> getUserBasesInContext(@Nonnull StorageContext context);

    @Nonnull
    UserBase getUserBaseByAccount(@Nonnull String account) throws RestException;

    @Nonnull
    List<UserBase> getFriendList();

}
